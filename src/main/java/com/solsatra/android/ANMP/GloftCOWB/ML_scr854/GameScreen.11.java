package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

public final class GameScreen extends MathUtil
{
	static boolean transitioning;
	public static TextBubble dialog;
	public static boolean cameraLocked;
	public static Actor lastSprite;
	public static Actor buttonSprite;
	public static Actor iconSprite;
	public static int cameraX;
	public static int currentState;
	public static int lastKey;
	public static int cameraLimitX;
	public static int elapsedTime;
	public static int previousState;
	public static int stateTimer;
	public static TouchMenu activeScript;
	public static int loadPhase;
	public static int nextState;
	public static int progressPos;
	public static int progressMax;
	public static boolean blocked;
	public static boolean waitingForKey;
	public static int itemIndex;
	public static PathNode focusPoint;
	public static int language;
	public static boolean drawingEnabled;
	public static Sprite[] sprites;
	public static Sprite2 loadingAnim;
	public static Sprite2 midLayer;
	public static Sprite2 bottomLayer;
	public static String currentText;
	public static int loadCount;
	public static long lastUpdate;
	public static short[] textLines;
	public static boolean textScrollable;
	public static int scrollState;
	public static int scrollMax;
	public static int scrollMin;
	public static boolean repaintNeeded;
	public static int dialogChoice;
	public static int dataLoaded;
	private static int statusHideTimer;
	public static int startIndex;
	public static int transitionType;
	public static int backState;
	public static boolean isDialogOpen;
	public static boolean dialogAnswered;
	public static int dialogId;
	public static String pendingText;
	public static boolean resourcesReady;
	public static int menuHeight;
	public static int gameMode;
	public static boolean selectionMade;
	public static Sprite2 clipSprite;
	public static boolean textStarted;
	public static int menuTop;
	public static boolean hasSavedGame;
	public static ScriptTask activeCutscene;
	static Sprite2 menuImage;
	static Hero player;
	static Actor playerShadow;
	static Actor targetActor;
	public static Actor hoverUnit;
	static byte[][] emptyEntries = new byte[0][];
	static byte[][] shortEntries = {{1, 30}, {2, 30}};
	static byte[][] longEntries = {{0, 60}, {4, 5}, {6, 5}, {39, 30}, {41, 30}, {18, 5}, {35, 30}, {27, 10}, {16, 50}, {19, 50},
			{20, 40}};
	static byte[] entryDelays = {30, 21};
	public static int languageIndex = -1;
	public static final String[] languageCodes = {"EN", "FR", "DE", "SP", "IT", "BR", "PT"};
	static boolean bloodEnabled = true;
	static int frameStep = 0;
	static int[] rectCache = new int[4];
	static int[] rectBuffer = new int[4];
	public static boolean autoZoom = true;
	public static int scrollX = 0;
	public static int scrollY = 0;
	public static int[] slotValues = new int[5];
	public static int lastLevelIndex = -1;
	public static int lastHighlight = -1;
	public static boolean menuActive = false;
	public static boolean continueGame = false;
	public static boolean textRefresh = true;
	public static int leftSoftkey = -1;
	public static int rightSoftkey = -1;
	public static boolean musicPlaying = false;
	public static int[] pageStartIndex = new int[11];
	public static int[] menuEntries = new int[20];
	public static int focusIndex = -1;
	public static boolean hasSaveSlot = false;
	public static boolean alternatePage = false;
	public static final int[] mainMenuItems = {65, 63, 44, 64, 50, 51};
	public static int[] onlineMenuItems = {65, 63, 44, 64, 50, 51, 104};
	public static final int[] extraItems = {37, 38, 39};
	public static final int[] optionsMenuItems = {10, 11, 57, 36, 56, 53, 108};
	public static final int[] onlineOptionsItems = {10, 11, 57, 36, 56, 53, 51};
	public static int firstTextLine = 0;
	public static int lastTextLine = 0;
	public static int textTimer = 0;
	public static boolean textFinished = false;
	public static boolean textScrolling = false;
	public static boolean tipShown = false;
	public static byte[] recordData = null;
	public static int cursorX;
	public static int cursorY;
	public static int scrollStep;
	public static int currentLevel;
	public static int currentMode;
	static boolean cutsceneActive;
	static final int[] idOffsets;
	public static int progress;
	public static boolean startupDone;
	static short[][][] layouts;
	
	// Maps a key code to its input bit
	private static int flagBit(int code) {
		switch (code) {
			case -8: return 1 << 17;
			case -7: return 1 << 16;
			case -6: return 1 << 15;
			case -5: return 1 << 14;
			case -4: return 1 << 13;
			case -3: return 1 << 12;
			case -2: return 1 << 11;
			case -1: return 1 << 10;
			case 35: return 1 << 19;
			case 42: return 1 << 18;
			case 48: return 1 << 0;
			case 49: return 1 << 1;
			case 50: return 1 << 2;
			case 51: return 1 << 3;
			case 52: return 1 << 4;
			case 53: return 1 << 5;
			case 54: return 1 << 6;
			case 55: return 1 << 7;
			case 56: return 1 << 8;
			case 57: return 1 << 9;
		}
		return 0;
	}
	
	public static void drawStatus()
	{
		// The status bar is only repainted when a repaint is pending, during a cutscene outside
		// states 11 and 12, or in states 20 and 15. It also waits for statusHideTimer to run out,
		// and skips drawing while drawing is enabled and the app is suspended.
		if( (repaintNeeded || MathUtil.paintAll || activeCutscene != null && currentState != 11 && currentState != 12 || currentState == 20 || currentState == 15)
				&& statusHideTimer <= 0 && (!drawingEnabled || !MathUtil.isSuspended()) )
		{
			if (sprites != null && sprites[6] != null)
				sprites[6].setPalette(0);
			
			if( sprites != null && sprites[6] != null )
			{
				// left softkey
				if (leftSoftkey != -1) {
					// Negative softkey values select a special icon or button. Values 0 and above
					// are text ids, except 6, which draws button 12 moved to x = 76.
					if (leftSoftkey == -2) {
						if (currentState == 15 && sprites != null && sprites[10] != null) {
							sprites[10].paintFrame(MathUtil.graphics, 0, 0, 427, 240, 0);
						}
					} else if (leftSoftkey == -4) {
						activeScript.drawButton(MathUtil.graphics, 12);
					} else if (leftSoftkey == -5) {
						sprites[11].drawFrame( MathUtil.graphics , 74, 0, 480, 0 );
					} else if (leftSoftkey == -3) {
						sprites[10].drawFrame( MathUtil.graphics , 30, 854, 480, 0 );
					} else if( leftSoftkey == 6 ) {
						activeScript.setButtonX(12, 76);
						activeScript.drawButton(MathUtil.graphics, 12);
					} else {
						sprites[6].drawString( MathUtil.graphics , getLocalizedString( leftSoftkey ) ,  2,  MathUtil.getScreenHeight() - 2, 36 );
					}
				}
				// right softkey
				if( activeCutscene != null && cutsceneActive && currentState == 15 )
				{
					if (activeCutscene.wantsSkip && currentState == 15) {
						activeScript.setButtonX(13, 78);
						activeScript.drawButton(MathUtil.graphics, 13);
					}
				}
				else if (rightSoftkey != -1) {
					// A value of -2 draws nothing special, but it still reaches drawButton(13)
					// below.
					if (rightSoftkey != -2) {
						if (rightSoftkey == -4) {
							sprites[11].drawFrame( MathUtil.graphics , 76, 854, 480, 0 );
						} else if (rightSoftkey == -5) {
							activeScript.setButtonX(13, 74);
						} else if (rightSoftkey == -3) {
							if (player.hasPortal() && !player.isBusy() && dialog == null) {
								sprites[10].drawFrame( MathUtil.graphics , 30, 854, 480, 0 );
							}
						} else if (rightSoftkey == -6) {
							activeScript.setButtonX(13, 106);
						} else if( rightSoftkey == 7 ) {
							activeScript.setButtonX(13, 106);
						} else {
							String str = getLocalizedString(rightSoftkey);
							sprites[6].drawString( MathUtil.graphics , str, MathUtil.getScreenWidth() - 2 - 0 , MathUtil.getScreenHeight() - 2, 40);
						}
					}
					// This runs for every right softkey other than -1, so the setButtonX calls
					// above only move button 13 before it is drawn here.
					activeScript.drawButton(MathUtil.graphics, 13);
				}
			}
		}
	}
	
	public void onLoad(int i)
	{
		if( i == 0 )
		{
			MathUtil.loadTextPack("/1", 0, 1);
			MathUtil.setEncoding( "UTF8" );
			
			sprites = new Sprite[15];
			
			startupDone = true;
			resourcesReady = true;
			
			drawingEnabled = false;
			
			// This picks the first index whose code occurs in "EN". The loop runs to 15, so
			// languageCodeAt must handle indexes past the seven entries of languageCodes.
			for( int y = 0; y < 15; y++ )
			{
				if( "EN".indexOf(languageCodeAt(y)) >= 0 )
				{
					language = y;
					break;
				}
			}
			
			MathUtil.initText();
			MathUtil.setFontStyle( 30, 15, 0xFFFFFF, false, false);
			
			try {
				// If the property is absent, equals throws on null, and the catch turns that into
				// bloodEnabled = true. Only the exact value "0" disables blood.
				bloodEnabled = !MathUtil.midlet.getAppProperty("HAS-BLOOD").equals("0");
			} catch (Exception e) {
				bloodEnabled = true;
			}
			
			PromoScreen.init( AppContext.instance , AppContext.display , MathUtil.getScreenWidth() , MathUtil.getScreenHeight() );
		}
		if( i == 1 )
		{
			setScene(2);
		}
		if( i == 4 )
		{
			drawingEnabled = false;
		}
		if( i == 5 )
		{
			drawingEnabled = true;
		}
	}
	
	public void onEnter(int i)
	{
		if (i == 0) {
			// The pack "/4" is read only once. Phase 3 clears sprites[0], so the next entry loads
			// it again.
			if( sprites[0] == null )
			{
				MathUtil.openPack("/4");
				sprites[0] = loadSprite(0, 1, true, true);
				MathUtil.closePack();
			}
			MathUtil.openPack("/5");
			Sprite splash = loadSprite(0, 1, false, false);
			MathUtil.closePack();
			menuImage = new Sprite2(splash, 0, 0);
			menuImage.setAnimation(56, -1);
			menuImage.setPosition(427, 0);
			repaintNeeded = true;
			MathUtil.loadTextPack("/1", 0, 1);
			
			currentLevel = 0;
			currentMode = 0;
			progressPos = 0;
			progressMax = 0;
		}
		// The splash phase only moves on after more than 5500 ms of elapsedTime. It then goes to
		// scene 4 with state 3 queued next.
		if (i == 1 && elapsedTime > 5500) {
			nextState = 3;
			loadPhase = 0;
			setScene(4);
		}
		if( i == 2 )
		{
			MathUtil.setColor(0);
			MathUtil.fillRect(0, 0, MathUtil.getScreenWidth(), MathUtil.getScreenHeight());
			sprites[0].paintFrame(MathUtil.graphics, 0, 0, 427, 240, 0);
			sprites[0].paintFrame(MathUtil.graphics, 2, 0, 427, 240, 0);
			drawLoadingOverlay();
		}
		if( i == 3 )
		{
			progressPos = 0;
			sprites[0] = null;
			menuImage = null;
			currentLevel = 0;
			currentMode = 1;
			loadSaveData();
		}
	}
	
	public void onUpdate(int i)
	{
		if( i == 0 )
		{
			resetPending();
			setSoftkeys(-1, -1, false);
			textStarted = false;
			
			// The loading animation has to exist before update and paint in state 15, because both
			// use loadingAnim without a null check.
			if (nextState == 15)
			{
				loadingAnim = new Sprite2( sprites[9] , 192, 226);
				loadingAnim.setAnimation(6, -1 );
			}
			
			resetPlayState();
			
			clearInput();
			
			if (nextState == 15)
			{
				tipShown = false;
				onTick(7);
				textTimer = 0;
				firstTextLine = 0;
				lastTextLine = 0;
				textFinished = false;
				textScrolling = false;
				// Level texts are stored in order from id 81, so level n uses text 81 + n.
				currentText = getLocalizedString( currentLevel + 81 );
				textLines = sprites[6].wrapText(currentText, 150, 0);
			}
			if (loadPhase != 0) {
				loadHudScreen();
			}
		}
		if( i == 3 )
		{
			midLayer = null;
			bottomLayer = null;
			loadingAnim = null;
			loadPhase = 3;
			clearKeyState();
		}
		if( i == 1 )
		{
			switch( loadPhase )
			{
				default:
				{
					if (nextState == 15)
					{
						loadingAnim.update(MathUtil.frameTime);
						
						// Code -6 (mask 32768) blocks text scrolling while waitingForKey is set.
						// 16416 is code -5 or '5'.
						if( !waitingForKey || !isPressed( 32768 ) )
						{
							if( waitingForKey && !textStarted && isPressed( 16416 ) )
							{
								// start showing the level text from its last lines
								textStarted = true;
								textTimer = 0;
								textScrolling = true;
								textFinished = false;
								// textLines[0] holds the wrapped line count, so the view opens on
								// the last 8 lines. For example, 12 lines give lines 4..11, and 5
								// lines clamp firstTextLine to 0.
								lastTextLine = textLines[0] - 1;
								firstTextLine = textLines[0] - 8;
								
								if( firstTextLine < 0 )
								{
									firstTextLine = 0;
								}
								textRefresh = true;
							}
							else if( textScrolling && isRepeated( 1028 ) )
							{
								firstTextLine--;
								
								if( firstTextLine < 0 )
								{
									firstTextLine = 0;
								}
							}
							else if( textScrolling && isRepeated( 2304 ) && textLines[0] - firstTextLine > 8 )
							{
								firstTextLine++;
							}
						}
						
						if( gameMode == 4 )
						{
							updateLoading();
						}
					}
					else
					{
						updateLoading();
					}
					
					checkTransitionDone();
					break;
				}
			}
		}
		
		if( i == 2 )
		{
			MathUtil.setColor(0);
			MathUtil.fillRect(0, 0, 854, 480);
			
			// Progress is scaled to the 641 px bar. For example, progressPos 320 of 640 gives 320
			// px. barWidth is clamped to 641 so an overrun does not spill past the frame.
			int nextEntry = progressPos * 641 / progressMax;
			int barWidth = nextEntry > 641 ? 641 : nextEntry;
			
			if (loadPhase != 0) {
				drawLoadingBackground();
			}
			
			if( sprites[7] != null )
			{
				if (nextState == 15)
				{
					if (nextState == 15)
					{
						gameMode = 4;
					}
					drawMenuItem( (currentLevel + 81), 13, 1, 0, 0, true);
					
					if( waitingForKey && isBlinkPhaseOn() )
					{
						drawMenuItem( 16, 13, 2, 0, 0, true);
					}
					
					drawLayoutItem(13, 3);
					drawMenuItem( 14, 13, 4, 0, 0, true);
				}
				else if( getLocalizedString(14) != null && !waitingForKey )
				{
					sprites[6].drawString( MathUtil.graphics , getLocalizedString(14), 427, 420, 3 );
				}
			}
			
			if (nextState != -1) {
				if (loadPhase == 0) {
					if( !waitingForKey )
					{
						// progress bar
						MathUtil.setColor( 0xFFFFFF );
						MathUtil.drawRect(MathUtil.graphics, 106, 441, 641, 6);
						MathUtil.setColor( 0x900000 );
						// The fill starts one pixel inside the white frame at x 106 and is one
						// pixel narrower, so the border stays visible.
						MathUtil.fillRect(107, 441, barWidth - 1, 5);
					}
				} else {
					int[] nums = readRect(rectBuffer, 13, 7);
					// With a layout, the clip width shrinks in proportion to progress, and layout
					// item 6 is revealed from left to right. For example, width 400 at half
					// progress clips to 200.
					MathUtil.setClip(nums[0], nums[1], nums[2] * progressPos / progressMax, nums[3]);
					
					drawLayoutItem(13, 6);
					MathUtil.setClip( 0 , 0 , 854 , 480 );
				}
			}
		}
	}
	
	public void onInput(int i)
	{
		if( i == 0 )
		{
			menuActive = true;
			
			loadMenuScreen();
			
			if( PromoScreen.isAvailable() )
			{
				loadRecord();
				
				if( recordData != null )
				{
					// If applying the stored record fails, hasSaveSlot keeps its previous value.
					try{
						applyRecord();
						hasSaveSlot = true;
					}catch(Exception e){
						// the stored record is left unused
					}
				}
				else
				{
					hasSaveSlot = false;
				}
				
				if( PromoScreen.hasExtraMenu() )
				{
					// This edits the shared array in place, so entries 5 and 6 stay replaced for
					// later visits to the menu.
					onlineMenuItems[5] = 104;
					onlineMenuItems[6] = 48;
				}
				
				setMenuOptions(0, onlineMenuItems, 11);
			}
			else
			{
				setMenuOptions(0, mainMenuItems, 11);
			}
			
			// Only one of Continue (63) or New (65) is added, depending on whether a saved game
			// exists.
			if( !hasSavedGame )
			{
				addOption(65, true);
			}
			else
			{
				addOption(63, true);
			}
			
			if (PromoScreen.isAvailable()) {
				if (PromoScreen.hasExtraMenu()) {
					buildMenu(0, menuEntries, 21);
				} else {
					buildMenu(0, menuEntries, 20);
				}
			}
			else
			{
				buildMenu(0, menuEntries, 6);
			}
			setSoftkeys(-6, -1, false);
			loadCount = 1;
			lastUpdate = 0L;
			repaintNeeded = true;
			
			onTick(startIndex);
			// center the menu vertically
			menuTop = 240 - (menuHeight >> 1);
			dispatchKey(8, 0);
			
			alternatePage = false;
		}
		if( i == 3 )
		{
			pageStartIndex[0] = itemIndex;
		}
		// MainMenu
		if( i == 1 )
		{
			if( dialogAnswered )
			{
				dialogAnswered = false;
				
				lastUpdate = 0L;
				loadCount = 1;
				
				// Dialog 18 is the quit prompt, and choice 0 exits at once without touching menu
				// state.
				if( dialogId == 18 && dialogChoice == 0 )
				{
					MathUtil.quit();
					
					return;
				}
				
				// Dialog 21 confirms starting over a saved game. Choice 0 clears the save flag and
				// jumps directly to state 10 through setScene.
				if( dialogId == 21 && dialogChoice == 0 )
				{
					transitionType = 4;
					nextState = 10;
					
					backState = 6;
					loadCount = -1;
					progress = 1;
					
					currentLevel = 0;
					
					hasSavedGame = false;
					
					pageStartIndex[2] = 0;
					
					setScene(nextState);
					updateState(2);
				}
				else
				{
					// If the dialog is declined, the menu is rebuilt with no item selected.
					itemIndex = -1;
					
					if( PromoScreen.isAvailable() )
					{
						if (PromoScreen.hasExtraMenu()) {
							buildMenu(0, menuEntries, 21);
						} else {
							buildMenu(0, menuEntries, 20);
						}
					}
					else
					{
						buildMenu(0, menuEntries, 6);
					}
				}
			}
			else
			{
				handleMenuInput();
				
				if( isPressed( 49184 ) )
				{
					playSound(12);
					selectionMade = true;
					
					// The top four bits of a menu entry are masked off, and only the low 28 bits
					// hold the text id compared here.
					if( (menuEntries[itemIndex] & 0xFFFFFFF) == 44 )
					{
						// With a saved game, a new game first asks for confirmation through dialog
						// 21, and the transition happens only after the answer.
						if( hasSavedGame )
						{
							transitionType = 2;
							openDialog( 21,  0, false );
						}
						else
						{
							transitionType = 4;
							nextState = 10;
							
							backState = 6;
							loadCount = 0;
							currentLevel = 0;
							
							pageStartIndex[2] = 0;
						}
						continueGame = false;
					}
					else if( (menuEntries[itemIndex] & 0xFFFFFFF) == 63 )
					{
						// Both Continue and New go to state 15 with loadPhase 1. Only continueGame
						// tells them apart.
						transitionType = 1;
						nextState = 15;
						
						loadPhase = 1;
						
						continueGame = true;
					}
					else if( (menuEntries[itemIndex] & 0xFFFFFFF) == 64 )
					{
						transitionType = 4;
						nextState = 7;
						
						backState = 6;
						
						continueGame = false;
					}
					else if( (menuEntries[itemIndex] & 0xFFFFFFF) == 65 )
					{
						transitionType = 1;
						nextState = 15;
						
						loadPhase = 1;
						
						continueGame = false;
					}
					else if( (menuEntries[itemIndex] & 0xFFFFFFF) == 50 )
					{
						transitionType = 4;
						nextState = 8;
						
						backState = 6;
						pageStartIndex[3] = 0;
					}
					else if( (menuEntries[itemIndex] & 0xFFFFFFF) == 51 )
					{
						transitionType = 4;
						nextState = 13;
						
						backState = 6;
					}
					else if( (menuEntries[itemIndex] & 0xFFFFFFF) == 53 )
					{
						transitionType = 4;
						nextState = 16;
					}
					else if ((menuEntries[itemIndex] & 0xFFFFFFF) == 104)
					{
						// Item 104 creates and stores a fresh record before showing the promo
						// page, so the banner is hidden afterwards.
						hasSaveSlot = true;
						initRecord();
						saveRecord();
						alternatePage = false;
						
						transitionType = 4;
						nextState = 23;
					}
					else if ((menuEntries[itemIndex] & 0xFFFFFFF) == 48)
					{
						alternatePage = true;
						
						transitionType = 4;
						nextState = 23;
					}
				}
				else if( isPressed( 65536 ) )
				{
					playSound(12);
					
					transitionType = 2;
					openDialog( 18,  0, false );
				}
			}
			
			setActive(true);
		}
		// The main menu is only painted when no key is pending (lastKey == -1).
		if( i == 2 && (repaintNeeded || MathUtil.paintAll) && lastKey == -1 )
		{
			drawMainMenuBackground();
			
			if (isDialogOpen) {
				drawDialog(dialogId, -1);
			} else {
				drawMainMenu();
				
				// blinking banner
				if( PromoScreen.isAvailable() && !hasSaveSlot && MathUtil.frameCounter % 15 < 10 )
				{
					if (PromoScreen.hasExtraMenu())
					{
						sprites[11].drawFrame( MathUtil.graphics , languageIndex + 150, 480, 400, 0 );
					}
					else
					{
						sprites[11].drawFrame( MathUtil.graphics , languageIndex + 150,  560, 420, 0 );
					}
				}
			}
		}
	}
	
	public void onExit(int i)
	{
		if( i == 0 )
		{
			clipSprite.setAnimation(37, -1);
			loadHudScreen();
			
			if (PromoScreen.isAvailable() && PromoScreen.hasExtraMenu())
			{
				setMenuOptions(3, onlineOptionsItems, 11);
			} else {
				setMenuOptions(3, optionsMenuItems, 11);
			}
			
			setLayout(8);
			
			if (PromoScreen.isAvailable() && PromoScreen.hasExtraMenu())
			{
				buildMenu(3, menuEntries, 22);
			}
			else
			{
				buildMenu(3, menuEntries, 9);
			}
			setSoftkeys(-5, -1, false);
			loadCount = 1;
			lastUpdate = 0L;
			repaintNeeded = true;
			
			focusIndex = -1;
		}
		if( i == 3 )
		{
			pageStartIndex[3] = itemIndex;
		}
		// OptionsMenu
		if( i == 1 )
		{
			if( dialogAnswered )
			{
				dialogAnswered = false;
				
				lastUpdate = 0L;
				loadCount = 1;
				
				if( dialogId == 59 && dialogChoice == 0 )
				{
					resetProgress();
					showMessage( getLocalizedString(60) );
				}
				
				if (PromoScreen.isAvailable() && PromoScreen.hasExtraMenu())
				{
					buildMenu(3, menuEntries, 22);
				}
				else
				{
					buildMenu(3, menuEntries, 9);
				}
			}
			else
			{
				handleMenuInput();
				
				// Input is ignored until the menu reports that it is ready.
				if( !isMenuReady() )
				{
					return ;
				}
				
				toggleOption();
				
				if( isPressed( 49184 ) && itemIndex > -1 )
				{
					// The toggle items 10 and 11 play no click sound here.
					if( (menuEntries[itemIndex] & 0xFFFFFFF) != 10 && (menuEntries[itemIndex] & 0xFFFFFFF) != 11 )
					{
						playSound(12);
					}
					selectionMade = true;
					
					if( (menuEntries[itemIndex] & 0xFFFFFFF) == 56 )
					{
						transitionType = 2;
						openDialog( 59,  0, false );
						itemIndex = -1;
					}
					else if( (menuEntries[itemIndex] & 0xFFFFFFF) == 36 )
					{
						transitionType = 4;
						nextState = 10;
						backState = 8;
					}
					else if( (menuEntries[itemIndex] & 0xFFFFFFF) == 53 )
					{
						transitionType = 4;
						nextState = 16;
						backState = 8;
					}
					else if( (menuEntries[itemIndex] & 0xFFFFFFF) == 51 )
					{
						transitionType = 4;
						nextState = 13;
						backState = 8;
					}
					else if ((menuEntries[itemIndex] & 0xFFFFFFF) == 108)
					{
						openExtraScreen();
					}
				}
				else if( isPressed( 65536 ) )
				{
					playSound(12);
					selectionMade = true;
					
					transitionType = 4;
					nextState = 6;
				}
				
				updateSelection();
			}
			
			updateState(1);
			setActive(true);
		}
		if( i == 2 && (repaintNeeded || MathUtil.paintAll) )
		{
			drawMenuBackground();
			if (isDialogOpen) {
				drawDialog(dialogId, -1);
			} else {
				renderMenu( focusIndex );
			}
		}
	}
	
	public void onScroll(int i)
	{
		if( i == 0 )
		{
			loadHudScreen();
			setSoftkeys( -5, -1, false);
			
			textScrollable = false;
			scrollState = 0;
			
			// The text is wrapped to the layout box width (field 5), with the box height in field
			// 6.
			int lineHeight = sprites[6].getLineHeight() + sprites[6].getLineSpacing();
			short sy = layouts[14][0][6];
			short sw = layouts[14][0][5];
			
			currentText = getLocalizedString(72);
			textLines = sprites[6].wrapText(currentText, sw - 0, sy);
			
			// text taller than the box: enable scrolling
			if( textLines[0] * lineHeight - sprites[6].getLineSpacing() > sy )
			{
				textScrollable = true;
				scrollState = 1;
				scrollMax = layouts[14][0][3];
				// scrollMin is the lowest text y that still shows the last line at the box bottom.
				// For example, box top 100, height 200 and 20 lines of 24 px with 4 px spacing
				// give 200 + 100 - 476 = -176.
				scrollMin = sy + scrollMax - (lineHeight * textLines[0] - sprites[6].getLineSpacing());
				progressPos = scrollMax;
				scrollStep = 10;
			}
			
			loadCount = 1;
			lastUpdate = 0L;
			repaintNeeded = true;
		}
		if( i == 1 )
		{
			if (isPressed(65536))
			{
				playSound(12);
				selectionMade = true;
				setScene(backState);
			}
			
			// scrollState: 1 at the top, 2 at the bottom, 3..5 moving
			if( textScrollable )
			{
				if( scrollState != 2 && scrollState != 1 )
				{
					scrollState = 5;
				}
				
				// Holding down moves the text up by scrollStep px per update, and it stops at
				// scrollMin.
				if( isHeld( 2304 ) )
				{
					if( scrollState != 2 )
					{
						progressPos -= scrollStep;
						scrollState = 4;
						
						if( progressPos < scrollMin )
						{
							progressPos = scrollMin;
							scrollState = 2;
						}
					}
				}
				else if( isHeld( 1028 ) && scrollState != 1 )
				{
					progressPos += scrollStep;
					scrollState = 3;
					
					if( progressPos > scrollMax )
					{
						progressPos = scrollMax;
						scrollState = 1;
					}
				}
			}
			
			setActive(true);
		}
		if( i == 2 && (repaintNeeded || MathUtil.paintAll) )
		{
			drawMenuBackground();
			
			short boxX = layouts[14][0][2];
			short boxY = layouts[14][0][3];
			short boxWidth = layouts[14][0][5];
			short boxHeight = layouts[14][0][6];
			// The tinted box extends 8 px above and below the text area.
			int top = boxY - 8;
			int height = boxHeight + 16;
			
			MathUtil.setArgbColor(0x60FFFFFF);
			MathUtil.fillArgbRect(MathUtil.graphics, boxX, top, boxWidth, height);
			
			drawLayoutFrame( 14, 1, 0, 0);
			
			drawMenuItem( 51, 14, 2, 0, 0, false);
			
			if (textScrollable)
			{
				Sprite arrows = sprites[11];
				int color = MathUtil.graphics.getColor();
				switch (scrollState) {
					case 1:
						activeScript.drawButton(MathUtil.graphics, 8);
						break;
					case 2:
						activeScript.drawButton(MathUtil.graphics, 2);
						break;
					case 3:
					case 4:
					case 5:
						activeScript.drawButton(MathUtil.graphics, 2);
						activeScript.drawButton(MathUtil.graphics, 8);
						break;
					default:
						break;
				}
				MathUtil.graphics.setColor(color);
				
				MathUtil.setClip( boxX, top, boxWidth, height );
				// The clip keeps the scrolled text inside the box, and is then reset to the full
				// 854x480 screen.
				sprites[6].drawWrappedString( MathUtil.graphics , currentText, textLines, 427, progressPos, 0, -1, 17 );
				MathUtil.setClip( 0, 0 , 854, 480 );
			}
			else
			{
				drawMenuItem( 72, 14, 0, 0, 0, true);
			}
		}
	}
	
	public void onMenuAction(int i)
	{
		if( i == 0 )
		{
			clearInput();
			
			if (!alternatePage && PromoScreen.isAvailable()) {
				String str = getLocalizedString(14);
				
				if( languageIndex == -1)
				{
					languageIndex = 0;
				}
				
				PromoScreen.open(str, languageIndex);
			} else if (alternatePage && PromoScreen.hasExtraMenu()) {
				PromoScreen.openAlternate();
			}
		}
		// The first matching key wins: up 21, down 32, left 23, right 24, back 26, select 25, and
		// no key 0. setScene(6) runs only when handleKey returns true.
		if( i == 1 && PromoScreen.isAvailable() && PromoScreen.handleKey(isPressed(1028) ? 21
				: isPressed(2304) ? 32
				: isPressed(4112) ? 23
				: isPressed(8256) ? 24
				: isPressed(65536) ? 26
				: !isPressed(49184) && !isPressed(16416) ? 0 : 25) )
		{
			setScene(6);
		}
		if( i == 2 && PromoScreen.isAvailable() )
		{
			PromoScreen.paint(MathUtil.graphics);
			
			if (PromoScreen.getState() == 4) {
			}
		}
		if( i == 5 )
		{
			PromoScreen.setEnabled(true);
		}
		if( i == 4 )
		{
			PromoScreen.setEnabled(false);
		}
	}
	
	public void onFrame(int i)
	{
		if( i == 0 )
		{
			setSoftkeys( -5, -1, false);
			
			textScrollable = false;
			scrollState = 0;
			
			int lineHeight = sprites[6].getLineHeight() + sprites[6].getLineSpacing();
			short sy = layouts[14][0][6];
			short sw = layouts[14][0][5];
			
			currentText = getLocalizedString(72);
			textLines = sprites[6].wrapText(currentText, sw - 0, sy);
			
			// text taller than the box: enable scrolling
			if( textLines[0] * lineHeight - sprites[6].getLineSpacing() > sy )
			{
				textScrollable = true;
				scrollState = 1;
				scrollMax = layouts[14][0][3];
				scrollMin = sy + scrollMax - (lineHeight * textLines[0] - sprites[6].getLineSpacing());
				progressPos = scrollMax;
				scrollStep = 10;
			}
			
			loadCount = 1;
			lastUpdate = 0L;
			repaintNeeded = true;
		}
		if( i == 1 )
		{
			if (isPressed(65536))
			{
				playSound(12);
				selectionMade = true;
				// This copy returns to scene 11 instead of backState.
				setScene(11);
			}
			
			// scrollState: 1 at the top, 2 at the bottom, 3..5 moving
			if( textScrollable )
			{
				if( scrollState != 2 && scrollState != 1 )
				{
					scrollState = 5;
				}
				
				if( isHeld( 2304 ) )
				{
					if( scrollState != 2 )
					{
						progressPos -= scrollStep;
						scrollState = 4;
						
						if( progressPos < scrollMin )
						{
							progressPos = scrollMin;
							scrollState = 2;
						}
					}
				}
				else if( isHeld( 1028 ) && scrollState != 1 )
				{
					progressPos += scrollStep;
					scrollState = 3;
					
					if( progressPos > scrollMax )
					{
						progressPos = scrollMax;
						scrollState = 1;
					}
				}
			}
			
			setActive(true);
		}
		if( i == 2 && (repaintNeeded || MathUtil.paintAll) )
		{
			// The saved back buffer is redrawn so the text box overlays the previous screen.
			MathUtil.graphics.drawImage(MathUtil.getBackBuffer(), 0, 0, 0);
			
			short boxX = layouts[14][0][2];
			short boxY = layouts[14][0][3];
			short boxWidth = layouts[14][0][5];
			short boxHeight = layouts[14][0][6];
			int top = boxY - 8;
			int height = boxHeight + 16;
			
			// darken the whole screen behind the box
			MathUtil.setArgbColor(Integer.MIN_VALUE);
			MathUtil.fillArgbRect( MathUtil.graphics , 0, 0, 854, 480);
			
			MathUtil.setArgbColor(0x60FFFFFF);
			MathUtil.fillArgbRect(MathUtil.graphics, boxX, top, boxWidth, height);
			
			drawLayoutFrame( 14, 1, 0, 0);
			
			drawMenuItem( 51, 14, 2, 0, 0, false);
			
			if (textScrollable)
			{
				Sprite arrows = sprites[11];
				int color = MathUtil.graphics.getColor();
				switch (scrollState) {
					case 1:
						activeScript.drawButton(MathUtil.graphics, 8);
						break;
					case 2:
						activeScript.drawButton(MathUtil.graphics, 2);
						break;
					case 3:
					case 4:
					case 5:
						activeScript.drawButton(MathUtil.graphics, 2);
						activeScript.drawButton(MathUtil.graphics, 8);
						break;
					default:
						break;
				}
				MathUtil.graphics.setColor(color);
				
				MathUtil.setClip( boxX, top, boxWidth, height );
				sprites[6].drawWrappedString( MathUtil.graphics , currentText, textLines, 427, progressPos, 0, -1, 17 );
				MathUtil.setClip( 0, 0 , 854, 480 );
			}
			else
			{
				drawMenuItem( 72, 14, 0, 0, 0, true);
			}
		}
	}
}
