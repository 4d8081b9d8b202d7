package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;
import java.lang.reflect.Array;

public final class GameScreen
  extends GameCanvas
  implements Runnable, ScreenConstants, CameraConstants, GameState, PositionConstants
{
  public static boolean enabled;
  private static Actor cursorSet;
  private static int previousState;
  public static int stage;
  private static int screenMode;
  private static boolean ready;
  private static int stateFrames;
  private static int elapsedMs;
  public static int[] stats;
  public static GameData gameData;
  private static int languageIndex;
  private static boolean inGameFlag;
  public static Sprite2[] sprites;
  private static Sprite pendingLabel;
  public static int focusSlot;
  public static int listOffset;
  private static int lineCount;
  public static int currentSection;
  private static int comboCounter;
  public static int returnState;
  public static boolean debugOverlay;
  private static boolean actionPending;
  private static int pendingValue;
  private static String currentText;
  private static int fadeDirection;
  private static long frameTick;
  private static short[] shortBuffer;
  private static int savedIndex;
  private static int savedCount;
  private static int savedValue;
  private static boolean needsRedraw;
  private static TouchPanel hudPanel;
  private static int phase;
  private static int nextState;
  public static int scrollX;
  private static int maxScroll;
  private static boolean confirmReady;
  private static boolean loadComplete;
  private static boolean confirmPressed;
  private static Sprite bottomBar;
  private static Sprite titleBar;
  private static int dialogTextId;
  private static String pendingText;
  public static int actionCode;
  public static int actionParam;
  private static boolean resetPending;
  private static int battleDelay;
  private static boolean introShown;
  private static int keyCounter;
  public static int cameraX;
  public static int cameraY;
  public static int cameraTargetX;
  private static int cameraTargetY;
  private static int cameraMargin;
  private static int regionCount;
  private static boolean inputLocked;
  private static boolean hasSave;
  private static int endingTextId;
  private static boolean hardModeUnlocked;
  public static boolean gameCompleted;
  public static Cutscene activeDialog;
  private static Sprite cursorSprite;
  static int frameDelta;
  static int frameCount;
  private static boolean forceRedraw;
  private static AppMidlet midlet;
  private static int colorA2;
  private static int colorB2;
  private static boolean fpsTrendUp;
  private static long lastFpsTime;
  private static long accumTime;
  private static boolean fpsVisible;
  private static boolean fpsDirty;
  private static int profileCount;
  private static long[][] profileData;
  private static String[] profileNames;
  private static int profileUsed;
  private static int profilerY;
  private static Sprite hudSprite;
  private static int offsetX3;
  private static int offsetY3;
  private static int viewWidth;
  private static int viewHeight;
  private static int totalTicks;
  public static boolean initialized;
  static ActorState animationSet;
  static Actor hudGroup;
  static Actor dialogActor;
  static Actor targetActor;
  public static Camera activeGameLoop;
  public static ClipTarget graphics = null;
  private static ClipTarget baseGraphics = null;
  private static int screenWidth2 = 400;
  private static int screenHeight2 = 240;
  private static int hudHeight = 76;
  private static BackBuffer offscreenImage = null;
  private static boolean hasOffscreenBuffer;
  private static boolean rebuildFlag;
  private static int dirtyTick;
  private static int[][] effectParams;
  private static BackBuffer offscreenSprite;
  private static ClipTarget offscreenGraphics;
  private static int busyFlag;
  private static byte[][] animFrames;
  private static byte[][] animTables;
  private static byte[] extraBytes;
  private static byte[] flagBytes;
  public static int languageId;
  private static int[] iconRects;
  public static boolean stateChanged;
  public static int[] counters;
  public static int pageNumber;
  public static boolean menuOpen;
  public static boolean bossMode;
  public static boolean dragging;
  private static int comboCount;
  private static String[] labels;
  private static int leftPrompt;
  private static int menuBottom;
  private static boolean menuChanged;
  private static int[] savedSelections;
  private static int[] itemFlags;
  private static int lastSelection;
  private static boolean bannerShown;
  private static boolean bannerMode;
  private static int[] mainMenuItems;
  private static int[] onlineMenuItems;
  private static int[] pauseMenuItems;
  private static int[] difficultyMenuItems;
  private static int[] extraMenuItems;
  private static int[] optionsMenuItems;
  private static int[] wideOptionsMenuItems;
  private static int[] pauseOptionsMenuItems;
  private static int[] levelMenuItems;
  private static int textScrollLine;
  private static boolean textScrollActive;
  private static int fadeAlpha;
  private static int fadeMode;
  private static int nextSceneId;
  private static int scaleTimer;
  public static boolean textFinished;
  private static byte[] saveData;
  private static int[][] animKeyframes;
  private static boolean freeCamera;
  private static boolean isSlowMotionOn;
  private static boolean musicPending;
  private static int currentScrollSpeed;
  private static long pressStartTime;
  private static long pressNowTime;
  private static boolean longPressed;
  public static int currentLevel;
  public static int difficulty;
  private static int cameraMode;
  private static int shakeCount;
  private static int shakeX;
  private static int shakeY;
  public static int actorCount;
  public static Actor[] actorList;
  public static int dynamicCount;
  public static Actor[] dynamicActors;
  private static boolean actorsFrozen;
  private static boolean effectsActive;
  private static boolean transitionActive;
  private static int bonusIndex;
  private static int[] bonusValues;
  static int hitTimer;
  private static int flashTimer;
  private static int unlockedLevels;
  private static int bonusAwarded;
  private static boolean exitReady;
  private static int endTimer;
  private static boolean cutsceneDone;
  private static int[] levelMusic;
  
  /**
   * Per-frame state machine: dispatches on the current stage, and sceneId selects the hook (0
   * enter, 1 update, 2 draw, 3 exit, 4 and 5 toggle inGameFlag in stages 1 and 15). Any exception
   * thrown by a hook is swallowed at the end, so a failing step silently skips the rest of that
   * frame's work.
   */
  private void runState(int sceneId)
  {
    try
    {
      switch (stage)
      {
      case 1: 
        if (sceneId == 0)
        {
          loadStage("/1", 0, 1);
          sprites = new Sprite2[17];
          cutsceneDone = false;
          introShown = false;
          inGameFlag = false;
          for (int i = 0; i < 15; i++) {
            // Picks the first of the 15 language slots whose code character appears in "EN"; if
            // none matches, languageIndex keeps its previous value.
            if ("EN".indexOf(langChar(i)) >= 0)
            {
              languageIndex = i;
              break;
            }
          }
          dirtyTick = 0;
          totalTicks = 0;
          offsetX3 = 0;
          offsetY3 = 0;
          viewWidth = screenWidth2;
          viewHeight = screenHeight2;
          (effectParams = new int[14][])[0] = new int[5];
          setupSection(0);
          effectParams[1] = new int[6];
          setupSection(1);
          effectParams[7] = new int[3];
          setupSection(7);
          effectParams[8] = new int[6];
          setupSection(8);
          effectParams[9] = new int[20];
          setupSection(9);
          effectParams[10] = new int[2];
          setupSection(10);
          effectParams[11] = new int[5];
          setupSection(11);
          effectParams[13] = new int[7];
          setupSection(13);
          if (hasOffscreenBuffer) {
            offscreenGraphics = (offscreenSprite = BackBuffer.create(viewWidth, viewHeight)).getGraphics();
          }
          busyFlag = 0;
          rebuildFlag = true;
          // On a second entry the old profiler tables are dropped before being rebuilt below, so
          // the reset values here are immediately overwritten.
          if (profileData != null)
          {
            for (int i = 0; i < profileCount; i++) {
              profileData[i] = null;
            }
            profileData = null;
            profileNames = null;
            profileCount = 0;
            profilerY = 0;
            profileUsed = 0;
            fpsTrendUp = false;
            accumTime = 0L;
            lastFpsTime = 0L;
            colorA2 = 0;
            colorB2 = 16777215;
            fpsVisible = true;
            fpsDirty = true;
          }
          profileCount = 33;
          // profiler table: 33 entries of 15 samples each
          int[] dims = { 33, 15 };
          // Builds a rectangular long[33][15] table in one call.
          profileData = (long[][])Array.newInstance(long.class, dims);
          clearProfilerStats();
          (profileNames = new String[profileCount])[0] = "FPS";
          profilerY = 0;
          profileUsed = 1;
          fpsTrendUp = false;
          accumTime = 0L;
          lastFpsTime = 0L;
          colorA2 = 15;
          colorB2 = 16777215;
          fpsVisible = false;
          fpsDirty = false;
          SpriteRight.setViewport(MainApp.instance, MainApp.context, screenWidth2, screenHeight2);
        }
        if (sceneId == 1) {
          changeScreen(2);
        }
        if (sceneId == 4) {
          inGameFlag = false;
        }
        if (sceneId == 5) {
          inGameFlag = true;
        }
        break;
      case 2: 
        if (sceneId == 0)
        {
          // The splash image is only loaded once; exit hook 3 nulls it so a later entry reloads
          // it.
          if (sprites[0] == null)
          {
            loadAsset("/4");
            sprites[0] = loadFrame(0, 1, true, true);
            releasePackStreams();
          }
          loadAsset("/5");
          Sprite2 cursorFrames = loadFrame(0, 1, false, false);
          releasePackStreams();
          (cursorSprite = new Sprite(cursorFrames, 0, 0)).setFrame(56, -1);
          cursorSprite.setOrigin(ScreenConstants.screenCenterX, 0);
          needsRedraw = true;
          
          loadStage("/1", 0, 1);
          currentLevel = 0;
          difficulty = 0;
          scrollX = 0;
          maxScroll = 0;
        }
        // The splash stays up at least 5000 ms of elapsedMs before moving to the loading screen
        // with stage 3 as the target.
        if ((sceneId == 1) && 
          (elapsedMs > 5000))
        {
          nextState = 3;
          
          phase = 0;
          
          changeScreen(4);
        }
        if (sceneId == 2)
        {
          graphics.setColor(0);
          fillRect(0, 0, screenWidth2, screenHeight2);
          
          sprites[0].paintFrame(graphics, 0, 0, ScreenConstants.screenCenterX, ScreenConstants.screenCenterY, 0);
          sprites[0].paintFrame(graphics, 2, 0, ScreenConstants.screenCenterX, ScreenConstants.screenCenterY, 0);
          drawRegion();
        }
        if (sceneId == 3)
        {
          scrollX = 0;
          
          sprites[0] = null;
          cursorSprite = null;
          
          currentLevel = 0;
          difficulty = 1;
          
          endSplash();
        }
        break;
      case 3: 
        if (sceneId == 1)
        {
          if (cutsceneDone) {
            playSound(8, 0);
          }
          // 16416 is a key mask combining several keys; any of them leaves the title screen for
          // the main menu.
          if (isKeyDown(16416)) {
            changeScreen(6);
          }
        }
        if (sceneId == 2)
        {
          if (debugOverlay)
          {
            drawBackground();
          }
          else
          {
            drawFrame(3);
            setClip(0, 0, Dimensions.screenWidth, Dimensions.screenHeight);
            
            drawIcon(17, 3, 2, 0, 0);
            if (isIconShown()) {
              drawIcon(16, 3, 1, 0, 0);
            }
          }
          if (debugOverlay) {
            renderScene(dialogTextId);
          }
        }
        break;
      case 4: 
        if (sceneId == 0)
        {
          resetLabels();
          setCameraBounds(-1, -1, false);
          inputLocked = false;
          // Stage 15 is the gameplay stage, so the loading screen for it also shows the level
          // briefing text.
          if (nextState == 15) {
            (pendingLabel = new Sprite(sprites[9], Dimensions.loadingAnimX, Dimensions.loadingAnimY)).setFrame(6, -1);
          }
          loadComplete = false;
          confirmReady = true;
          
          scrollX = 0;
          // maxScroll is the total step count for the loading bar in each phase, for example 21
          // steps in phase 0; scrollX counts up toward it.
          switch (phase)
          {
          case 0: 
            maxScroll = 21;
            break;
          case 1: 
            maxScroll = 58;
            break;
          case 2: 
            maxScroll = 4;
            break;
          default: 
            break;
          }
          Engine.releaseChannel(0);
          if (nextState == 15)
          {
            textFinished = false;
            textScrollLine = 0;
            textScrollActive = false;
            // Level briefing strings are indexed from 81, so level 0 uses text 81 and level 3 uses
            // text 84.
            currentText = getText(currentLevel + 81);
            shortBuffer = sprites[6].layoutText(currentText, Dimensions.textWidth, 0);
          }
          if (phase != 0) {
            renderToOffscreen();
          }
        }
        if (sceneId == 3)
        {
          pendingLabel = null;
          phase = 3;
          
          advanceTurn();
        }
        if (sceneId == 1)
        {
          if (nextState == 15)
          {
            pendingLabel.tick(frameDelta);
            if ((!loadComplete) || 
              (!isKeyDown(32768))) {
              if ((loadComplete) && (!inputLocked) && (isKeyDown(16416)))
              {
                inputLocked = true;
                textScrollActive = true;
                // Jumps to the last page: the first entry of shortBuffer holds the laid-out line
                // count, so 12 lines with 5 visible start at line 7, and fewer lines than visible
                // clamp to 0.
                if ((textScrollLine = shortBuffer[0] - Dimensions.textVisibleLines) < 0) {
                  textScrollLine = 0;
                }
                dragging = true;
              }
              else if ((textScrollActive) && (isKeyOnly(1028)))
              {
                if (--textScrollLine < 0) {
                  textScrollLine = 0;
                }
              }
              else if ((textScrollActive) && (isKeyOnly(2304)) && (shortBuffer[0] - textScrollLine > Dimensions.textVisibleLines))
              {
                textScrollLine += 1;
              }
            }
            // updateScore (which advances loading) only runs for the gameplay target once
            // keyCounter is set to 4 by the draw hook, i.e. after the briefing has been drawn at
            // least once.
            if (keyCounter == 4) {
              updateScore();
            }
          }
          else
          {
            updateScore();
          }
          // Non-gameplay targets switch as soon as loading completes; the gameplay target
          // additionally waits for a confirm key so the briefing can be read.
          if ((confirmReady) && 
            (loadComplete)) {
            if (nextState == 15)
            {
              if (isKeyDown(16416))
              {
                changeScreen(nextState);
                nextState = -1;
                confirmReady = false;
              }
            }
            else
            {
              changeScreen(nextState);
              
              nextState = -1;
              confirmReady = false;
            }
          }
        }
        if (sceneId == 2)
        {
          graphics.setColor(0);
          fillRect(0, 0, Dimensions.screenWidth, Dimensions.screenHeight);
          
          // Bar width scales linearly with progress, for example centerX 200, scrollX 7, maxScroll
          // 21 gives 66 pixels; it is capped at centerX. maxScroll must be non-zero here.
          int barFill = PositionConstants.centerX * scrollX / maxScroll;
          int xPos = barFill > PositionConstants.centerX ? PositionConstants.centerX : barFill;
          if (phase != 0)
          {
            drawBackground();
            drawHud(13, 0, 0, 0);
            drawHud(13, 5, 0, 0);
          }
          if (sprites[7] != null) {
            if (nextState == 15)
            {
              if (nextState == 15) {
                keyCounter = 4;
              }
              drawFrameFromBank(currentLevel + 81, 13, 1, 0, 0, true);
              if ((loadComplete) && (isIconShown())) {
                drawFrameFromBank(16, 13, 2, 0, 0, true);
              }
              drawHud(13, 3, 0, 0);
              drawFrameFromBank(14, 13, 4, 0, 0, true);
            }
            else if ((getText(14) != null) && (!loadComplete))
            {
              sprites[6].drawText(graphics, getText(14), ScreenConstants.screenCenterX, PositionConstants.footerHighY, 3);
            }
          }
          if (nextState != -1)
          {
            if (phase == 0)
            {
              if (!loadComplete)
              {
                graphics.setColor(16777215);
                drawRect(PositionConstants.halfGap, PositionConstants.footerY, PositionConstants.centerX, 6);
                
                graphics.setColor(9437184);
                fillRect(PositionConstants.halfGap + 1, PositionConstants.footerY + 1, xPos - 1, 5);
              }
              // This break leaves the whole stage switch, so the phase 0 bar is the last thing
              // drawn on this frame.
              break;
            }
            int[] boundsC = readRecordBounds(iconRects, 13, 7);
            // The clip width grows with progress so the loading graphic is revealed left to right.
            setClip(boundsC[0], boundsC[1], boundsC[2] * scrollX / maxScroll, boundsC[3]);
            drawAt(13, 6);
            setClip(0, 0, Dimensions.screenWidth, Dimensions.screenHeight);
          }
        }
        break;
      case 6: 
        if (sceneId == 0)
        {
          // The menu frame is drawn once into the active screen target, then the normal target is
          // restored.
          ClipTarget savedGraphics = graphics;
          graphics = getActiveScreen();
          drawFrame(4);
          graphics = savedGraphics;
          if (SpriteRight.isAvailable())
          {
            resetStateBlock();
            if (saveData != null)
            {
              // Both branches set bannerShown to true, so any save data hides the blinking badge.
              if (saveData != null) {
                bannerShown = true;
              }
              bannerShown = true;
            }
            else
            {
              bannerShown = false;
            }
            // In wide layout two online menu entries are replaced with item ids 104 and 48.
            if (SpriteRight.isWide())
            {
              onlineMenuItems[5] = 104;
              onlineMenuItems[6] = 48;
            }
            loadItemList(0, onlineMenuItems, Dimensions.menuSpacing);
          }
          else
          {
            loadItemList(0, mainMenuItems, Dimensions.menuSpacing);
          }
          // Highlights "new game" (65) with no save, otherwise "continue" (63).
          if (!hasSave) {
            markItemSelected(65, true);
          } else {
            markItemSelected(63, true);
          }
          if (SpriteRight.isAvailable())
          {
            if (SpriteRight.isWide()) {
              buildFrameTables(21);
            } else {
              buildFrameTables(20);
            }
          }
          else {
            buildFrameTables(6);
          }
          setCameraBounds(-6, -1, false);
          fadeDirection = 1;
          frameTick = 0L;
          needsRedraw = true;
          
          playSound(8, 0);
          
          bannerMode = false;
        }
        if (sceneId == 3)
        {
          savedSelections[0] = focusSlot;
        }
        if (sceneId == 1)
        {
          if (actionPending)
          {
            actionPending = false;
            frameTick = 0L;
            fadeDirection = 1;
            // actionPending is set once a confirmation dialog closes; dialogTextId names the
            // dialog and actionCode 0 is its accept choice.
            if ((dialogTextId == 18) && (actionCode == 0))
            {
              resetSelection();
              break;
            }
            // Accepting dialog 21 wipes progress to level 0 with one level unlocked, then opens
            // difficulty selection and writes settings.
            if ((dialogTextId == 21) && (actionCode == 0))
            {
              comboCounter = 4;
              
              nextState = 10;
              returnState = 6;
              fadeDirection = -1;
              unlockedLevels = 1;
              currentLevel = 0;
              hasSave = false;
              savedSelections[2] = 0;
              changeScreen(nextState);
              saveSettings(2);
            }
            else
            {
              focusSlot = -1;
              if (SpriteRight.isAvailable())
              {
                if (SpriteRight.isWide()) {
                  buildFrameTables(21);
                } else {
                  buildFrameTables(20);
                }
              }
              else {
                buildFrameTables(6);
              }
            }
          }
          else
          {
            pollInput();
            handleMenuNav();
            if (isKeyDown(49184))
            {
              selectCameraTarget(12);
              // The low 28 bits of itemFlags hold the item id; the upper bits carry flags and are
              // masked off before comparing.
              if ((itemFlags[focusSlot] & 0xFFFFFFF) == 44)
              {
                // Starting a new game over an existing save first asks for confirmation with
                // dialog 21.
                if (hasSave)
                {
                  comboCounter = 2;
                  switchScreen(21, 1, true);
                }
                else
                {
                  comboCounter = 4;
                  
                  nextState = 10;
                  returnState = 6;
                  fadeDirection = 0;
                  currentLevel = 0;
                  savedSelections[2] = 0;
                }
                bossMode = false;
              }
              else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 63)
              {
                comboCounter = 1;
                
                nextState = 15;
                phase = 1;
                bossMode = true;
              }
              else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 64)
              {
                comboCounter = 4;
                
                nextState = 7;
                returnState = 6;
                bossMode = false;
              }
              else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 65)
              {
                comboCounter = 1;
                
                nextState = 15;
                phase = 1;
                bossMode = false;
              }
              else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 50)
              {
                comboCounter = 4;
                
                nextState = 8;
                returnState = 6;
                savedSelections[3] = 0;
              }
              else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 51)
              {
                comboCounter = 4;
                
                nextState = 13;
                returnState = 6;
              }
              else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 53)
              {
                comboCounter = 4;
                
                nextState = 16;
              }
              else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 104)
              {
                bannerShown = true;
                writeSaveFlag();
                clearActors();
                
                bannerMode = false;
                comboCounter = 4;
                
                nextState = 23;
              }
              else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 48)
              {
                bannerMode = true;
                comboCounter = 4;
                
                nextState = 23;
              }
            }
            else if (isKeyDown(65536))
            {
              selectCameraTarget(12);
              
              comboCounter = 2;
              
              switchScreen(18, 1, true);
            }
          }
          updateFade(true);
        }
        // The main menu only redraws when something changed and no other screen mode is overlaid.
        if ((sceneId == 2) && ((needsRedraw) || (forceRedraw)) && (screenMode == -1))
        {
          graphics.drawImage(getStage(), 0, 0, 0);
          if (debugOverlay)
          {
            renderScene(dialogTextId);
          }
          else
          {
            if (SpriteRight.isAvailable())
            {
              if (SpriteRight.isWide()) {
                drawFrame(21);
              } else {
                drawFrame(20);
              }
            }
            else {
              drawFrame(6);
            }
            drawAnchoredSlots();
            // The badge blinks: shown for 10 of every 15 frames.
            if ((SpriteRight.isAvailable()) && (!bannerShown) && (frameCount % 15 < 10)) {
              if (SpriteRight.isWide())
              {
                sprites[11].paintAt(graphics, 131, Dimensions.wideBadgeX, Dimensions.wideBadgeY, 0);
              }
              else if (languageId == 1)
              {
                sprites[11].paintAt(graphics, 143, Dimensions.badgeX, Dimensions.badgeY, 0);
              }
              else if (languageId == 2)
              {
                sprites[11].paintAt(graphics, 144, Dimensions.badgeX, Dimensions.badgeY, 0);
              }
              else if (languageId == 3)
              {
                sprites[11].paintAt(graphics, 145, Dimensions.badgeX, Dimensions.badgeY, 0);
              }
              else if (languageId == 4)
              {
                sprites[11].paintAt(graphics, 147, Dimensions.badgeX, Dimensions.badgeY, 0);
              }
              else if ((languageId == 5) || (languageId == 6))
              {
                sprites[11].paintAt(graphics, 146, Dimensions.badgeX, Dimensions.badgeY, 0);
              }
              else
              {
                sprites[11].paintAt(graphics, 131, Dimensions.badgeX, Dimensions.badgeY, 0);
              }
            }
          }
        }
        break;
      case 7: 
        if (sceneId == 0)
        {
          renderToOffscreen();
          resetFlags2Block(7);
          loadSlotList(1, levelMenuItems, Dimensions.levelMenuSpacing);
          // Only unlocked levels can be selected, so the cursor is bounded by unlockedLevels.
          lineCount = unlockedLevels;
          setCameraBounds(-1, -1, false);
          fadeDirection = 1;
          frameTick = 0L;
          needsRedraw = true;
          
          playSound(8, 0);
          
          addMenuItem(8, 0, 35, -1);
          addMenuItem(8, 1, 37, -1);
        }
        if (sceneId == 3)
        {
          savedSelections[1] = 0;
          currentSection = 0;
        }
        if (sceneId == 1)
        {
          if (!isMenuReady()) {
            break;
          }
          setCameraBounds(-5, -1, false);
          int previousSection = currentSection;
          if (fadeDirection != -1)
          {
            if ((isKeyHeld(4112)) && 
              (currentSection > 0))
            {
              selectCameraTarget(13);
              currentSection -= 1;
            }
            if ((isKeyHeld(8256)) && 
              (currentSection < lineCount - 1))
            {
              selectCameraTarget(13);
              currentSection += 1;
            }
          }
          // On a selection change the slide animation starts offset by one entry per step moved
          // and decays by one seventh of that offset each frame.
          if (previousSection != currentSection)
          {
            confirmPressed = false;
            
            // The offset is entry spacing times the signed move, for example spacing 40 moving
            // down one gives -40.
            animKeyframes[2][0] = (animKeyframes[2][4] * (previousSection - currentSection));
            int[] arrayOfInt2 = animKeyframes[2];
            int stepY = animKeyframes[2][5];
            arrayOfInt2[1] = ((previousSection - currentSection) * stepY);
            animKeyframes[2][2] = (-animKeyframes[2][0] / 7);
            animKeyframes[2][3] = (-animKeyframes[2][1] / 7);
          }
          pollInput();
          if (isKeyDown(49184))
          {
            comboCounter = 1;
            
            nextState = 15;
            phase = 1;
            returnState = 6;
            // The chosen level becomes the current level and gameplay starts via the loading
            // screen.
            currentLevel = currentSection;
          }
          else if (isKeyDown(65536))
          {
            changeScreen(6);
          }
          updateFade(true);
        }
        if ((sceneId == 2) && ((needsRedraw) || (forceRedraw)))
        {
          drawBackground();
          updateAnimations();
        }
        break;
      case 8: 
        if (sceneId == 0)
        {
          titleBar.setFrame(37, -1);
          
          renderToOffscreen();
          if ((SpriteRight.isAvailable()) && (SpriteRight.isWide())) {
            loadItemList(3, wideOptionsMenuItems, Dimensions.optionsMenuSpacing);
          } else {
            loadItemList(3, optionsMenuItems, Dimensions.optionsMenuSpacing);
          }
          resetFlags2Block(8);
          if ((SpriteRight.isAvailable()) && (SpriteRight.isWide())) {
            buildFrameTables(22);
          } else {
            buildFrameTables(9);
          }
          setCameraBounds(-5, -1, false);
          fadeDirection = 1;
          frameTick = 0L;
          needsRedraw = true;
          
          lastSelection = -1;
        }
        if (sceneId == 3)
        {
          savedSelections[3] = focusSlot;
        }
        if (sceneId == 1)
        {
          if (actionPending)
          {
            actionPending = false;
            frameTick = 0L;
            fadeDirection = 1;
            // Accepting dialog 59 resets all progress and hard mode, then saves and shows text 60
            // as a notice.
            if ((dialogTextId == 59) && (actionCode == 0))
            {
              currentLevel = 0;
              unlockedLevels = 1;
              hardModeUnlocked = false;
              hasSave = false;
              difficulty = 1;
              saveSettings(3);
              showNotice(getText(60));
            }
            if ((SpriteRight.isAvailable()) && (SpriteRight.isWide())) {
              buildFrameTables(22);
            } else {
              buildFrameTables(9);
            }
          }
          else
          {
            handleMenuNav();
            if (!isMenuReady()) {
              break;
            }
            handleMenuSelect();
            if ((isKeyDown(49184)) && (focusSlot > -1))
            {
              // Items 10 and 11 skip the select sound; they are handled by handleMenuSelect above.
              if (((itemFlags[focusSlot] & 0xFFFFFFF) != 10) && ((itemFlags[focusSlot] & 0xFFFFFFF) != 11)) {
                selectCameraTarget(12);
              }
              if ((itemFlags[focusSlot] & 0xFFFFFFF) == 56)
              {
                comboCounter = 2;
                
                switchScreen(59, 1, true);
                
                focusSlot = -1;
              }
              else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 36)
              {
                comboCounter = 4;
                
                nextState = 10;
                returnState = 8;
              }
              else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 53)
              {
                comboCounter = 4;
                
                nextState = 16;
                returnState = 8;
              }
              else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 51)
              {
                comboCounter = 4;
                
                nextState = 13;
                returnState = 8;
              }
              else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 108)
              {
                activateOptionItem();
              }
            }
            else if (isKeyDown(65536))
            {
              selectCameraTarget(12);
              
              comboCounter = 4;
              
              nextState = 6;
            }
            checkMenuEnd();
          }
          updateFade(true);
        }
        if ((sceneId == 2) && ((needsRedraw) || (forceRedraw)))
        {
          drawBackground();
          if (debugOverlay)
          {
            renderScene(dialogTextId);
            break;
          }
          int red = lastSelection;
          
          // Keyframe positions are 24.8 fixed point, so shifting by 8 gives pixels.
          int xPos = animKeyframes[0][0] >> 8;
          int yPos = animKeyframes[0][1] >> 8;
          setClip(0, 0, Dimensions.screenWidth, Dimensions.screenHeight);
          if ((SpriteRight.isAvailable()) && (SpriteRight.isWide()))
          {
            drawItemAt(22, 0, xPos, yPos);
            drawFrameFromBank(50, 22, 1, xPos, yPos, true);
          }
          else
          {
            drawItemAt(9, 0, xPos, yPos);
            drawFrameFromBank(50, 9, 1, xPos, yPos, true);
          }
          int[] boundsC = readRecordBounds(iconRects, 16, 0);
          drawPanelRect(graphics, 0, boundsC[3] - Dimensions.panelMargin, Dimensions.screenWidth, Dimensions.screenHeight - boundsC[3] + Dimensions.panelMargin);
          
          drawEdgeSlots();
        }
        break;
      case 10: 
        if (sceneId == 0)
        {
          renderToOffscreen();
          loadItemList(-1, difficultyMenuItems, Dimensions.menuSpacing);
          // Without hard mode item 39 is disabled and difficulty is limited to 0..1; with it,
          // 0..2. Out-of-range values fall back to 1.
          if (!hardModeUnlocked)
          {
            markItemSelected(39, false);
            if ((difficulty < 0) || (difficulty > 1)) {
              difficulty = 1;
            }
          }
          else if ((difficulty < 0) || (difficulty > 2))
          {
            difficulty = 1;
          }
          resetFlags2Block(10);
          buildFrameTables(12);
          
          // The menu cursor starts on the current difficulty, so focus index equals difficulty
          // value.
          focusSlot = difficulty;
          setCameraBounds(-5, -1, false);
          fadeDirection = 1;
          frameTick = 0L;
          needsRedraw = true;
        }
        if (sceneId == 1)
        {
          handleMenuNav();
          if (!isMenuReady()) {
            break;
          }
          if (isKeyDown(49184))
          {
            fadeDirection = -1;
            
            difficulty = focusSlot;
            selectCameraTarget(12);
            
            comboCounter = 4;
            // Coming from options only stores the choice; otherwise the game starts right after
            // picking.
            if (returnState == 8)
            {
              nextState = 8;
            }
            else
            {
              comboCounter = 4;
              nextState = 15;
              phase = 1;
              returnState = 10;
            }
            saveSettings(1);
          }
          else if (isKeyDown(65536))
          {
            selectCameraTarget(12);
            
            comboCounter = 4;
            nextState = returnState;
          }
          updateFade(true);
        }
        if ((sceneId == 2) && ((needsRedraw) || (forceRedraw))) {
          drawBackground();
          drawFrame(12);
          drawFrameFromBank(41, 12, 1, 0, 0, true);
          drawAnchoredSlots();
        }
        break;
      case 11: 
        if (sceneId == 0)
        {
          // The bottom bar animation restarts unless returning from the pause sub-screens 12 or
          // 14.
          if ((previousState != 12) && (previousState != 14)) {
            bottomBar.setState(35, 1, true);
          }
          loadItemList(5, pauseMenuItems, Dimensions.pauseMenuSpacing);
          resetFlags2Block(11);
          buildFrameTables(10);
          setCameraBounds(-1, -1, false);
          fadeDirection = 1;
          frameTick = 0L;
          needsRedraw = true;
          
          resetSection();
        }
        if (sceneId == 3)
        {
          savedSelections[5] = focusSlot;
        }
        if (sceneId == 1) {
          if (actionPending)
          {
            actionPending = false;
            frameTick = 0L;
            fadeDirection = -1;
            if ((dialogTextId == 69) && (actionCode == 0))
            {
              // Accepting dialog 69 quits to the main menu through the loading screen, phase 2.
              phase = 2;
              nextState = 6;
              changeScreen(4);
              break;
            }
            if ((dialogTextId == 70) && (actionCode == 0))
            {
              pressStartTime = System.currentTimeMillis();
              longPressed = false;
              
              drawIconAt(true);
              
              changeScreen(15);
              break;
            }
            if ((dialogTextId == 18) && (actionCode == 0))
            {
              tickInput();
              MainApp.instance.setActive(true);
              break;
            }
            focusSlot = -1;
            buildFrameTables(10);
          }
          else
          {
            handleMenuNav();
            bottomBar.tick(frameDelta);
            isMenuReady();
            // focusSlot is -1 when nothing is focused, which would make the itemFlags lookup fail.
            if ((isKeyDown(49184)) && (focusSlot > -1))
            {
              selectCameraTarget(12);
              if ((itemFlags[focusSlot] & 0xFFFFFFF) == 66)
              {
                comboCounter = 4;
                
                comboCount += 1;
                nextState = 15;
              }
              else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 67)
              {
                comboCounter = 2;
                
                switchScreen(70, 1, true);
              }
              else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 50)
              {
                comboCounter = 4;
                
                nextState = 12;
              }
              else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 51)
              {
                comboCounter = 4;
                
                nextState = 14;
              }
              else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 43)
              {
                comboCounter = 2;
                
                switchScreen(69, 1, true);
              }
              else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 55)
              {
                comboCounter = 2;
                
                switchScreen(18, 1, true);
              }
            }
            else if (isKeyDown(65536))
            {
              selectCameraTarget(12);
              
              comboCounter = 2;
              
              switchScreen(69, 1, true);
            }
            else if (isKeyDown(32768))
            {
              comboCounter = 4;
              
              comboCount += 1;
              nextState = 15;
            }
            updateFade(true);
          }
        }
        if ((sceneId == 2) && ((needsRedraw) || (forceRedraw))) {
          graphics.drawImage(getStage(), 0, 0, 0);
          bottomBar.draw();
          if (debugOverlay)
          {
            renderScene(dialogTextId);
          }
          else if (screenMode == -1)
          {
            drawAnchoredSlots();
          }
        }
        break;
      case 12: 
        if (sceneId == 0)
        {
          titleBar.setFrame(37, -1);
          
          loadItemList(4, pauseOptionsMenuItems, Dimensions.menuSpacing);
          
          resetFlags2Block(12);
          buildFrameTables(11);
          setCameraBounds(-5, -1, false);
          fadeDirection = 1;
          frameTick = 0L;
          needsRedraw = true;
          
          lastSelection = -1;
        }
        if (sceneId == 3)
        {
          savedSelections[4] = focusSlot;
        }
        if (sceneId == 1)
        {
          handleMenuNav();
          if (!isMenuReady()) {
            break;
          }
          handleMenuSelect();
          if ((isKeyDown(49184)) && (focusSlot > -1))
          {
            if (((itemFlags[focusSlot] & 0xFFFFFFF) != 10) && ((itemFlags[focusSlot] & 0xFFFFFFF) != 11)) {
              selectCameraTarget(12);
            }
          }
          else if (isKeyDown(65536))
          {
            selectCameraTarget(12);
            
            comboCounter = 4;
            
            nextState = 11;
          }
          checkMenuEnd();
          updateFade(true);
          bottomBar.tick(frameDelta);
        }
        if ((sceneId == 2) && ((needsRedraw) || (forceRedraw)))
        {
          graphics.drawImage(getStage(), 0, 0, 0);
          bottomBar.draw();
          
          int i = lastSelection;
          drawEdgeSlots();
        }
        break;
      case 13: 
        runLoadingPhase(sceneId);
        break;
      case 14: 
        runIntroPhase(sceneId);
        break;
      case 15: 
        if (sceneId == 0)
        {
          pressStartTime = System.currentTimeMillis();
          inGameFlag = false;
          requestRepaint();
          setCameraBounds(-1, -2, false);
          phase = 3;
          // Music: a live HUD group outside dialogs uses track 7, otherwise the level's track;
          // musicPending plays immediately, otherwise the track is scheduled.
          if ((activeDialog == null) && (hudGroup != null) && (hudGroup.isAlive()))
          {
            if (musicPending)
            {
              playSound(7, 0);
              musicPending = false;
            }
            else
            {
              scheduleTarget(7);
            }
            playSound(7, 1);
          }
          else if (musicPending)
          {
            playSound(levelMusic[currentLevel], 0);
            musicPending = false;
          }
          else
          {
            int level = currentLevel;
            scheduleTarget(levelMusic[level]);
          }
        }
        if (sceneId == 1)
        {
          // A press counts as long once 3000 ms pass since pressStartTime.
          if ((pressNowTime = System.currentTimeMillis()) - pressStartTime >= 3000L) {
            longPressed = true;
          }
          hudSprite.tick(frameDelta);
          tickPendingTarget(0);
          profileStart("GameUpdate");
          updateBlock:
          {
            if (activeGameLoop != null)
            {
              activeGameLoop.update();
              // Skipping a cutscene marks the dialog for fast-forward and discards the camera
              // sequence; the labelled break skips all other updates this frame.
              if ((isKeyDown(65536)) && (activeDialog != null) && (activeDialog.skippable) && (activeDialog.skipReady))
              {
                selectCameraTarget(12);
                
                activeDialog.resume();
                activeDialog.skipRequested = true;
                activeGameLoop.free();
                activeGameLoop = null;
                comboCount += 1;
                break updateBlock;
              }
              if (!activeGameLoop.isActive())
              {
                activeGameLoop = null;
                
                comboCount += 1;
              }
            }
            // Free camera mode moves camera and player by the same step; the player position is
            // 24.8 fixed point, hence the shift by 8.
            if (freeCamera)
            {
              if (isKeyHeld(1028))
              {
                cameraTargetY = (cameraY -= Dimensions.cameraStepY);
                if (animationSet != null) {
                  animationSet.posY -= (Dimensions.cameraStepY << 8);
                }
              }
              else if (isKeyHeld(2304))
              {
                cameraTargetY = (cameraY += Dimensions.cameraStepY);
                if (animationSet != null) {
                  animationSet.posY += (Dimensions.cameraStepY << 8);
                }
              }
              else if (isKeyHeld(4112))
              {
                cameraTargetX = (cameraX -= Dimensions.cameraStepX);
                if (animationSet != null) {
                  animationSet.posX -= (Dimensions.cameraStepX << 8);
                }
              }
              else if (isKeyHeld(8256))
              {
                cameraTargetX = (cameraX += Dimensions.cameraStepX);
                if (animationSet != null) {
                  animationSet.posX += (Dimensions.cameraStepX << 8);
                }
              }
              if (animationSet != null)
              {
                // Keeps the player inside the visible area in fixed point.
                animationSet.posX = clamp(animationSet.posX, cameraX << 8, cameraX + Dimensions.screenWidth << 8);
                
                animationSet.posY = clamp(animationSet.posY, cameraY << 8, cameraY + Dimensions.viewportHeight << 8);
              }
              int cm = cameraMode;
              // Camera mode is forced to 0 just for this update so the free camera is not
              // overridden, then restored.
              cameraMode = 0;
              updateCamera();
              buildDrawLists();
              cameraMode = cm;
            }
            else
            {
              // Shake flips direction every frame while shakeCount is positive, then stops at
              // zero.
              if ((shakeX != 0) || (shakeY != 0))
              {
                if (shakeCount > 0)
                {
                  shakeX = (-shakeX);
                  shakeY = (-shakeY);
                }
                else
                {
                  shakeX = 0;
                  shakeY = 0;
                }
                shakeCount -= 1;
              }
              updateCamera();
              if ((animationSet != null) && (animationSet.isAlive()))
              {
                animationSet.updateBounds(1);
                animationSet.updateBounds(0);
                animationSet.updateBounds(2);
                animationSet.updateCell();
              }
              profileStart("ActorLists_UpdateAllList");
              buildDrawLists();
              profileEnd("ActorLists_UpdateAllList");
              profileStart("ActorLists_UpdateAI");
              actorsFrozen = false;
              if (activeDialog != null)
              {
                if (activeDialog.isRunning())
                {
                  activeDialog.update();
                  // Dialogs freeze actors unless they allow them to keep running.
                  if (!activeDialog.keepsActorsRunning) {
                    actorsFrozen = true;
                  }
                }
                if (activeDialog.isFinished())
                {
                  activeDialog = null;
                  clearFlags(16416);
                  clearFlags(32768);
                  clearFlags(65536);
                }
                else if (activeDialog.skipRequested)
                {
                  // A skipped dialog is run to its end in one frame so its side effects still
                  // happen.
                  while (!activeDialog.isFinished()) {
                    activeDialog.update();
                  }
                  resetFlags2();
                  clearStage();
                  activeDialog = null;
                  clearFlags(16416);
                  clearFlags(32768);
                  clearFlags(65536);
                }
              }
              for (int ri = 0; ri < actorCount; ri++) {
                actorList[ri].update(actorsFrozen);
              }
              for (int ri = 0; ri < dynamicCount; ri++) {
                // Dynamic actors flagged 0x80 are queued by index instead of updated.
                if ((dynamicActors[ri].flags & 0x80) != 0) {
                  Actor.pushShort(ri);
                } else {
                  dynamicActors[ri].update(actorsFrozen);
                }
              }
              if (animationSet != null)
              {
                animationSet.update(actorsFrozen);
                if (animationSet.carriedTarget != null) {
                  animationSet.carriedTarget.update(actorsFrozen);
                }
              }
              profileEnd("ActorLists_UpdateAI");
              // Timers count down by 3 and 2 per frame and settle at -1, which marks them idle.
              hitTimer -= 3;
              flashTimer -= 2;
              if (hitTimer < 0) {
                hitTimer = -1;
              }
              if (flashTimer < 0) {
                flashTimer = -1;
              }
              if (--scaleTimer <= 0) {
                resetScale();
              }
              if ((effectsActive) || (transitionActive))
              {
                int delta = frameDelta;
                if (isSectionActive(0))
                {
                  int limit = effectParams[0][2];
                  // Slot 0 state: 0 grows the value toward its limit by rate times frame delta, 1
                  // holds, 2 shrinks to 0, 3 done. For example, 10 plus rate 4 times delta 5 gives
                  // 30.
                  if (effectParams[0][3] == 0)
                  {
                    if (limit < effectParams[0][1])
                    {
                      int next = limit + effectParams[0][4] * delta;
                      if (next >= effectParams[0][1])
                      {
                        next = effectParams[0][1];
                        effectParams[0][3] = 1;
                      }
                      effectParams[0][2] = next;
                    }
                  }
                  else if ((effectParams[0][3] == 2) && (limit > 0))
                  {
                    int next = limit - effectParams[0][4] * delta;
                    if (next <= 0)
                    {
                      effectParams[0][3] = 3;
                      
                      advanceSection(0);
                      next = 0;
                    }
                    effectParams[0][2] = next;
                  }
                }
                if (isSectionActive(1))
                {
                  // A non-zero slot 1 entry 5 forces repaints; positive values count down,
                  // negative ones repaint forever.
                  if (effectParams[1][5] != 0)
                  {
                    if (effectParams[1][5] > 0) {
                      effectParams[1][5] -= 1;
                    }
                    requestRepaint();
                  }
                  int limit = effectParams[1][1];
                  if (effectParams[1][2] == 0)
                  {
                    if (limit < effectParams[1][0])
                    {
                      int next = limit + effectParams[1][3] * delta;
                      if (next >= effectParams[1][0])
                      {
                        next = effectParams[1][0];
                        effectParams[1][2] = 1;
                        
                        advanceSection(1);
                      }
                      effectParams[1][1] = next;
                    }
                  }
                  else if ((effectParams[1][2] == 2) && (limit > 0))
                  {
                    int next = limit - effectParams[1][3] * delta;
                    if (next <= 0)
                    {
                      effectParams[1][2] = 3;
                      
                      advanceSection(1);
                      next = 0;
                    }
                    effectParams[1][1] = next;
                  }
                }
                if ((isBusy()) && 
                  (hasOffscreenBuffer)) {
                  graphics = baseGraphics = offscreenGraphics;
                }
                totalTicks = delta + totalTicks;
              }
              // Fade mode 1 fades out to 0 and ends; mode 2 fades in and holds at 16.
              switch (fadeMode)
              {
              case 1: 
                if (--fadeAlpha <= 0)
                {
                  fadeAlpha = 0;
                  fadeMode = 0;
                }
                break;
              case 2: 
                if (++fadeAlpha >= 16) {
                  fadeAlpha = 16;
                }
                break;
              default: 
                break;
              }
            }
          }
          profileEnd("GameUpdate");
          // Pause opens on the pause key, or when a forced redraw happens while not paused.
          if ((isKeyDown(32768)) || ((forceRedraw) && (!inGameFlag)))
          {
            savedSelections[5] = 0;
            clearTextState();
            selectCameraTarget(12);
            inGameFlag = true;
            requestRepaint();
            changeScreen(11);
            // Setting bonusIndex to the array length marks every bonus as consumed.
            bonusIndex = bonusValues.length;
            resetPlayState();
            resetState();
          }
          counters[3] += frameDelta;
        }
        if (sceneId == 2)
        {
          // Draw is skipped while battleDelay counts down, leaving the previous frame on screen.
          if (battleDelay > 0)
          {
            battleDelay -= 1;
            break;
          }
          profileStart("GameDraw");
          drawWorld();
          profileEnd("GameDraw");
        }
        if (sceneId == 3)
        {
          battleDelay = 0;
        }
        if (sceneId == 4) {
          inGameFlag = false;
        }
        if (sceneId == 5) {
          inGameFlag = true;
        }
        break;
      case 16: 
        tickInput();
        if (sceneId == 0)
        {
          renderToOffscreen();
          if ((returnState != 18) && (returnState != 6)) {
            setCameraBounds(-5, -1, false);
          } else {
            setCameraBounds(-1, -4, false);
          }
          String text = getText(74);
          currentText = text;
          String[] arrayOfString = { midlet.getAttribute("MIDlet-Version") };
          // replace each %sN with the N-th argument
          if (text.indexOf('%') >= 0)
          {
            int pos = 0;
            String str = "";
            int start = 0;
            do
            {
              pos = text.indexOf('%', pos);
              if ((pos >= 0) && (pos != text.length() - 1))
              {
                if (text.charAt(pos + 1) == 's')
                {
                  int j;
                  if (pos + 2 < text.length()) {
                    j = text.charAt(pos + 2) - '0';
                  } else {
                    j = -1;
                  }
                  if ((j >= 0) && (j <= 9))
                  {
                    str = str + text.substring(start, pos) + arrayOfString[j];
                    pos += 3;
                    start = pos;
                    continue;
                  }
                  // After reporting a bad pattern, pos advances by one so the scan goes on.
                  showError("Invalid string format pattern '" + text + "'");
                }
                pos++;
              }
              else
              {
                str = str + text.substring(start);
                pos = -1;
              }
            } while (pos >= 0);
            text = str;
          }
          currentText = text;
          shortBuffer = sprites[6].layoutText(currentText, getScreenWidth() - 20, 0);
          // Credits start 32 pixels above the bottom edge and scroll upward.
          scrollX = getScreenHeight() - 32;
          currentScrollSpeed = Dimensions.scrollSpeed;
        }
        if (sceneId == 1)
        {
          tickInput();
          needsRedraw = true;
          // From menu returns (18 or 6) confirm or pause keys leave; from elsewhere the back key
          // leaves; otherwise holding down doubles speed.
          if ((((returnState != 18) && (returnState != 6)) || ((!isKeyDown(32768)) && (!isKeyDown(16416)))) && 
            ((returnState == 18) || (returnState == 6) || (!isKeyDown(65536))))
          {
            if (isKeyHeld(2304)) {
              currentScrollSpeed = (Dimensions.scrollSpeed << 1);
            } else {
              currentScrollSpeed = Dimensions.scrollSpeed;
            }
          }
          else
          {
            if (returnState == 18) {
              resetSection();
            }
            selectCameraTarget(12);
            resetInput();
            changeScreen(returnState);
          }
          int lineStep = sprites[6].getLineHeight() + sprites[6].getLineCount() + 1;
          // Once all lines have scrolled past the limit, the text restarts from the bottom.
          if (scrollX > -lineStep * shortBuffer[0] + Dimensions.scrollLimit) {
            scrollX -= currentScrollSpeed;
          } else {
            scrollX = getScreenHeight() - 32;
          }
        }
        if (sceneId == 2)
        {
          drawBackground();
          shortBuffer = sprites[6].layoutText(currentText, Dimensions.screenWidth - 20, 0);
          sprites[6].setStyle(1);
          sprites[6].drawWrappedText(graphics, currentText, shortBuffer, ScreenConstants.screenCenterX, scrollX, 0, 999, 17);
          drawStars(graphics, -1431655766, currentScrollSpeed);
          drawPanel(0, Dimensions.screenHeight - (ScreenConstants.screenCenterY >> 1), Dimensions.screenWidth, ScreenConstants.screenCenterY >> 1, -15448996, 0, 16);
          
          drawPanel(0, 0, Dimensions.screenWidth, ScreenConstants.screenCenterY >> 1, -15448996, 0, 32);
        }
        if (sceneId == 3)
        {
          resetInput();
        }
        break;
      case 17: 
        if (sceneId == 0)
        {
          renderToOffscreen();
          setCameraBounds(-1, -1, false);
          currentText = getText(endingTextId);
        }
        if (sceneId == 1)
        {
          needsRedraw = true;
          if (isKeyDown(32))
          {
            selectCameraTarget(12);
            if (SpriteRight.isAvailable()) {
              returnState = 18;
            } else {
              returnState = 6;
            }
            changeScreen(16);
          }
        }
        if (sceneId == 2)
        {
          drawBackground();
          shortBuffer = sprites[6].layoutText(currentText, getScreenWidth() - 20, 0);
          sprites[6].setStyle(1);
          sprites[6].drawWrappedText(graphics, currentText, shortBuffer, ScreenConstants.screenCenterX, ScreenConstants.screenCenterY, 0, -1, 3);
          if (isIconShown()) {
            drawFrameFromBank(16, 13, 2, 0, 0, true);
          }
        }
        break;
      case 18: 
        if (sceneId == 0)
        {
          renderToOffscreen();
          setCameraBounds(-1, -4, false);
          currentText = getText(107);
        }
        if (sceneId == 1)
        {
          needsRedraw = true;
          if (isKeyDown(32))
          {
            selectCameraTarget(12);
            
            bannerShown = true;
            writeSaveFlag();
            clearActors();
            bannerMode = false;
            if (SpriteRight.isWide()) {
              savedSelections[0] = 4;
            } else {
              savedSelections[0] = 5;
            }
            changeScreen(23);
          }
        }
        if (sceneId == 2)
        {
          drawBackground();
          shortBuffer = sprites[6].layoutText(currentText, getScreenWidth() - 20, 0);
          sprites[6].setStyle(1);
          sprites[6].drawWrappedText(graphics, currentText, shortBuffer, ScreenConstants.screenCenterX, ScreenConstants.screenCenterY, 0, -1, 3);
          if (isIconShown()) {
            drawFrameFromBank(16, 13, 2, 0, 0, true);
          }
        }
        break;
      case 19: 
        if (sceneId == 0)
        {
          // Percentage of params[2] relative to params[1], for example 30 of 40 gives 75;
          // params[1] must not be zero.
          counters[1] = (animationSet.params[2] * 100 / animationSet.params[1]);
          
          computeLevelScore();
          clearBusyFlag();
          resetFlags2();
          setCameraBounds(-1, -1, false);
          // Finishing a level unlocks the next one, capped at the total level count.
          if ((++currentLevel >= unlockedLevels) && 
            ((unlockedLevels = currentLevel + 1) > maxLevelCount())) {
            unlockedLevels = maxLevelCount();
          }
          if (currentLevel >= maxLevelCount())
          {
            hasSave = false;
            // Finishing the game on difficulty 1 the first time unlocks hard mode and shows ending
            // 106; later clears show 75.
            if (difficulty == 1)
            {
              if (!hardModeUnlocked)
              {
                hardModeUnlocked = true;
                endingTextId = 106;
              }
              else
              {
                endingTextId = 75;
              }
            }
            else {
              endingTextId = 75;
            }
            currentLevel = 0;
            gameCompleted = true;
          }
          else
          {
            hasSave = true;
            gameCompleted = false;
          }
          saveSettings(2);
        }
        // The fade to black lasts until stateFrames times fadeStep passes 255, for example 52
        // frames at step 5.
        if ((sceneId == 1) && 
          (stateFrames * Dimensions.fadeStep > 255)) {
          changeScreen(21);
        }
        if (sceneId == 2)
        {
          graphics.drawImage(getStage(), 0, 0, 0);
          int j = stateFrames * Dimensions.fadeStep;
          // The alpha goes into the top byte of the ARGB tint, capped at 255.
          setTint((j > 255 ? 255 : j) << 24);
          fillOverlay(graphics, 0, 0, Dimensions.screenWidth, Dimensions.screenHeight);
        }
        break;
      case 20: 
        runSelectState(sceneId);
        break;
      case 21: 
        runOptionsState(sceneId);
        break;
      case 23: 
        handleAudio(sceneId);
        break;
      default: 
        break;
      }
      // Every enter hook leaves the menu with nothing focused.
      if (sceneId == 0) {
        focusSlot = -1;
      }
      if (sceneId == 2) {
        hudPanel.paintTouchOverlay(graphics);
      }
    }
    catch (Exception localException) {}
  }
}
