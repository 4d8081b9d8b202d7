/*
 * Holds the game's shared static state and the helpers that load, draw and route input against it.
 * Loading runs one step per call: resetRound sets a step count for the chosen cacheMode,
 * processLoadStep does step cacheKind and advances it, and checkLoadingDone switches to screenId
 * once every step has run. The other helpers draw the debug overlay, the pulsing border, the
 * health meter, the scrolling item list and the softkey banners, all from these fields.
 * saveGhostData writes selected settings into ghostBuffer and stores the whole buffer as one
 * record.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

public final class GameEngine extends MathUtil {

   static boolean inputLocked;
   public static Timer activeDialog;
   public static Actor mainSprite;
   public static int levelIndex;
   public static int menuIndex;
   public static boolean isSaving;
   public static int pageCount;
   /**
    * Holds the last measured frames-per-second value, which drawDebugOverlay computes and
    * displays.
    */
   public static int pendingEventArg;
   public static long startTime;
   public static MenuTouchController hudRenderer;
   /**
    * Chooses which sequence processLoadStep runs: 0 loads fonts and menu layouts, 1 frees menu
    * data and loads the stage, 2 releases level data and reloads menu sprites.
    */
   public static int cacheMode;
   /**
    * Screen shown by checkLoadingDone once loading ends; reset to -1 after it is used.
    */
   public static int screenId;
   /**
    * Index of the next step processLoadStep runs; resetRound sets it back to 0.
    */
   public static int cacheKind;
   /**
    * Number of load steps for the current cacheMode, set by resetRound; the load ends when
    * cacheKind reaches it.
    */
   public static int selectedObject;
   public static boolean paused;
   /**
    * Set by processLoadStep when the last load step has run, and read by checkLoadingDone as the
    * load-finished signal.
    */
   public static boolean gameOver;
   public static int itemCursor;
   public static int[] savedUnitFlags;
   public static int frameCounter;
   public static boolean levelLoaded;
   public static EventHandler2[] fontLayers;
   public static SoundManager renderTargetB;
   public static EventHandler2[] spritePool;
   public static String titleText;
   public static long startTime2;
   public static boolean sceneReady;
   public static int levelSeed;
   private static int loadStep;
   public static int listOffset;
   public static int listSize;
   public static int visibleRows;
   public static int actionCode;
   public static boolean hasGhostFlag;
   public static boolean extraFlag;
   public static SoundManager buttonAnim;
   public static int tileCount;
   public static boolean isTutorial;
   public static boolean isHardMode;
   private static byte[] savedBytes;
   public static ScriptRunner currentScreen;
   static SoundManager fxSprite;
   static int fxTimer;
   static PlayerCharacter player;
   static Actor anchorSprite;
   static Actor cameraObject;
   static Actor infoSprite;
   /**
    * Both tables are only measured here: in mode-2 unloading, a slot found in dropTable is freed
    * at its row plus zeroRows.length plus pairRows.length, that is plus 0 + 2.
    */
   static byte[][] zeroRows = new byte[0][];
   static byte[][] pairRows = new byte[][]{{(byte) 1, (byte) 30}, {(byte) 2, (byte) 30}};
   static byte[][] dropTable = new byte[][]{{(byte) 0, (byte) 60}, {(byte) 4, (byte) 5}, {(byte) 6, (byte) 5}, {(byte) 39, (byte) 30}, {(byte) 41, (byte) 30}, {(byte) 18, (byte) 5}, {(byte) 35, (byte) 30}, {(byte) 27, (byte) 10}, {(byte) 16, (byte) 50}, {(byte) 19, (byte) 50}, {(byte) 20, (byte) 40}};
   static byte[] emptyBytes = new byte[0];
   static byte[] defaultTimes = new byte[]{(byte)30, (byte)21};
   /**
    * Rows 0 and 1 are passed to remapSpriteModules on spritePool[20] in load step 59; the empty
    * rows are never read in this class.
    */
   static short[][] attackSlotData = new short[][]{{(short) 0, (short) 1, (short) 2, (short) 3, (short) 4, (short) 5, (short) 6, (short) 42, (short) 43, (short) 48, (short) 14, (short) 15, (short) 18, (short) 8, (short) 50}, {(short) 0, (short) 1, (short) 2, (short) 3, (short) 4, (short) 5, (short) 6, (short) 42, (short) 43, (short) 48, (short) 14, (short) 15, (short) 18, (short) 8, (short) 50}, new short[0], new short[0], new short[0], new short[]{(short) 43, (short) 44}, new short[0], new short[0], new short[0], new short[0]};
   public static int currentLanguage = -1;
   static boolean canSpawn = true;
   /**
    * Scratch buffer that getFrameRect fills; drawHealthMeter overwrites it on every call, so its
    * contents never last between calls.
    */
   static int[] sizeBuf = new int[4];
   public static int[] counters = new int[5];
   public static int levelTimeLimit = -1;
   public static int selectedIndexA = -1;
   public static int selectedIndexB = -1;
   public static int[] itemBuffer = new int[20];
   public static boolean pendingFlag = false;
   public static int transitionStep = 0;
   public static int transitionCount = 0;
   /**
    * Phase of the border pulse in drawBorder; it always stays between 10 and 60 after the first
    * call.
    */
   private static int timeLimit = 60;
   public static int bonusCounter = 0;
   public static boolean isFirstRun = false;
   public static int levelRank = 1;
   public static int dialogTimer = 0;
   public static byte[] ghostBuffer = null;
   public static int stateCode = 0;
   public static int[][] cursorPos;
   public static boolean debugOverlay;
   public static boolean debugClear;
   static String debugText;
   static int debugTimer;
   public static int stageIndex;
   public static int levelSubIndex;
   private static final int[] levelIds;
   /**
    * Holds two pack names per stage: entry stageIndex*2 is opened for the tile graphics and entry
    * stageIndex*2+1 for the level assets.
    */
   public static final String[] labels;
   /**
    * Each row gives a spritePool slot, a palette index in that sprite and a palette id to load,
    * applied in load step 59.
    */
   public static final int[][] spawnTable;
   static boolean rewardPending;
   public static int difficulty3;
   public static boolean hasBonusFlag;
   public static boolean hasExtraFlag;
   static short[][][] animData;
   static short[][][] animDataB;
   static short[][] frameData;
   static int activeSlot;
   static int drawX;
   static int drawY;

   // Maps a key code to its bit in the key mask.
   private static int flagFromCode(int var_) {
      // Numeric key codes map to bits 1024 up to 131072, digit characters '0' to '9' (48 to 57)
      // map to bits 1 to 512 in order, and '*' and '#' map to the two highest bits; any other code
      // yields 0. For example '5' (53) gives 32, or 1 << 5.
      int flag;
      switch(var_) {
         case -8:
            flag = 131072;
            break;
         case -7:
            flag = 65536;
            break;
         case -6:
            flag = 32768;
            break;
         case -5:
            flag = 16384;
            break;
         case -4:
            flag = 8192;
            break;
         case -3:
            flag = 4096;
            break;
         case -2:
            flag = 2048;
            break;
         case -1:
            flag = 1024;
            break;
         case 35:
            flag = 524288;
            break;
         case 42:
            flag = 262144;
            break;
         case 48:
            flag = 1;
            break;
         case 49:
            flag = 2;
            break;
         case 50:
            flag = 4;
            break;
         case 51:
            flag = 8;
            break;
         case 52:
            flag = 16;
            break;
         case 53:
            flag = 32;
            break;
         case 54:
            flag = 64;
            break;
         case 55:
            flag = 128;
            break;
         case 56:
            flag = 256;
            break;
         case 57:
            flag = 512;
            break;
         default:
            flag = 0;
      }

      return flag;
   }

   public static Actor placeFollower(int fromId, int toId) {
      resetActorType(22);
      // Both ids must resolve to path nodes; the follower starts on the first node and heads for a
      // point near the second.
      PathNode fromNode = Actor.findEntryById(fromId);
      PathNode toNode = Actor.findEntryById(toId);
      int fromX = fromNode.x;
      int fromY = fromNode.y;
      int toX = toNode.x;
      int toY = toNode.y;
      int clampedX = MathUtil.randomBetween(toX - '\u5000', toX + '\u5000');
      int clampedY = MathUtil.randomBetween(toY - '\u5000', toY + '\u5000');
      // The facing is chosen from the spawn x against the randomized target x, not against the
      // node itself, so a target jittered past the start flips the direction.
      return spawnActor(22, fromX, fromY, 0, 0, 0, 30, 0, 0, fromX < clampedX?Constants.DIR_RIGHT:Constants.DIR_LEFT, clampedX, clampedY);
   }

   public static void drawDebugOverlay() {
      if(debugOverlay) {
         // Heap figures are in kilobytes; used memory is shown as total minus free.
         int freeHeap = (int)(Runtime.getRuntime().freeMemory() / 1024L);
         int totalHeap = (int)(Runtime.getRuntime().totalMemory() / 1024L);
         if(fontLayers != null && fontLayers[6] != null && fontLayers[6].getImageData() != null) {
            MathUtil.setClip(0, 0, MathUtil.getScreenWidth(), MathUtil.getScreenHeight());
            MathUtil.setColor(-16777216);
            MathUtil.graphics.fillRect(0, 0, MathUtil.getScreenWidth() / 2, 20);
            MathUtil.setColor(16711680);
            MathUtil.graphics.drawString("HEAP = " + (totalHeap - freeHeap) + "K / " + totalHeap + "K", 5, 0 + 5, 20);
         }
      }

      if(debugOverlay) {
         ++pageCount;
         long currentTime = System.currentTimeMillis();
         // Frames are counted on every call, and the rate is recomputed once more than a second
         // has passed. For example, 45 frames over 1500 ms give 45 * 1000 / 1500 = 30. The counter
         // and window then restart.
         if(currentTime - startTime > 1000L) {
            pendingEventArg = pageCount * 1000 / (int)(currentTime - startTime);
            pageCount = 0;
            startTime = currentTime;
         }

         if(fontLayers != null && fontLayers[6] != null && fontLayers[6].getImageData() != null) {
            MathUtil.setClip(0, 0, MathUtil.getScreenWidth(), MathUtil.getScreenHeight());
            MathUtil.setColor(-16777216);
            MathUtil.graphics.fillRect(0, 20, MathUtil.getScreenWidth() / 3, 20);
            MathUtil.setColor(16711680);
            MathUtil.graphics.drawString("FPS = " + pendingEventArg, 5, 20 + 5, 20);
         }
      }

      // Runs after the heap and FPS boxes, so when set it covers them; the debug text below is
      // drawn afterwards and stays visible.
      if(debugClear) {
         MathUtil.graphics.setColor(0);
         MathUtil.graphics.fillRect(0, 0, MathUtil.getScreenWidth(), MathUtil.getScreenHeight());
      }

      // The message stays for debugTimer calls, one frame each, and is dropped on the first call
      // after the timer reaches zero.
      if(debugText != null) {
         if(debugTimer <= 0) {
            debugText = null;
         } else {
            --debugTimer;
            MathUtil.setColor(-16777216);
            MathUtil.fillRect(0, 0, MathUtil.getScreenWidth() / 3, 20);
            MathUtil.setColor(-1);
            MathUtil.drawString(debugText, 0, 0, 20);
         }
      }

   }

   public static int queryFlag(int stats) {
      return 0;
   }

   public static void startEffect(int whichEffect, int moreContext) {
      playEffect(whichEffect, moreContext, 32, false, true, false, false);
   }

   public static void setBonusCounter(int newValue) {
      bonusCounter = newValue;
   }

   public static void startFxAnim(int duration, int animType) {
      // Created on first use from spritePool[4], so the sprite pool must already be loaded.
      if(fxSprite == null) {
         fxSprite = new SoundManager(spritePool[4], 0, 0);
      }

      // A new effect starts only after the running one has expired; an animType outside 0 to 3
      // sets the timer but leaves the animation as it was.
      if(fxTimer <= 0 && duration > 0) {
         fxTimer = duration;
         if(animType == 0) {
            fxSprite.setAnim(125, -1);
         } else if(animType == 1) {
            fxSprite.setAnim(127, -1);
         } else if(animType == 2) {
            fxSprite.setAnim(126, -1);
         } else if(animType == 3) {
            fxSprite.setAnim(157, -1);
         }
      }

   }

   public static void drawBorder(int color) {
      // Each call lowers the phase by 10 and wraps to 60 at zero, so it cycles 50, 40, 30, 20, 10,
      // 60.
      timeLimit -= 10;
      if(timeLimit <= 0) {
         timeLimit = 60;
      }

      // The shift binds after the arithmetic, so for a phase of 50 the alpha is 50 * 255 / 100 =
      // 127, placed in the top byte as 0x7F000000.
      int alpha = timeLimit * 255 / 100 << 24;
      int c = color & 16777215;
      MathUtil.setAlphaColor(alpha | c);
      // Four 5-pixel strips frame an 800 by 480 area: top, bottom, then the left and right edges
      // at full height.
      MathUtil.fillAlphaRect(MathUtil.graphics, 5, 0, 790, 5);
      MathUtil.fillAlphaRect(MathUtil.graphics, 5, 475, 790, 5);
      MathUtil.fillAlphaRect(MathUtil.graphics, 0, 0, 5, 480);
      MathUtil.fillAlphaRect(MathUtil.graphics, 795, 0, 5, 480);
   }

   public static void drawHealthMeter(int posX, int posY) {
      drawHudFrame(1, 1, posX, posY);
      int[] box = getFrameRect(sizeBuf, 1, 0);
      // The bar width is scaled by current over maximum health (stats[2] / stats[1]). For example,
      // a 100-pixel bar at 30 of 90 health draws 33 pixels.
      box[2] = box[2] * player.stats[2] / player.stats[1];
      MathUtil.setClip(box[0] + posX, box[1] + posY, box[2], box[3]);
      // Below a third of maximum health, frame 3 is drawn instead of frame 2, clipped to the
      // scaled width.
      if(player.stats[2] < player.stats[1] / 3) {
         drawHudFrame(1, 3, posX, posY);
      } else {
         drawHudFrame(1, 2, posX, posY);
      }

      // Restores the full-screen clip so the outline frame and later drawing are not cut to the
      // bar width.
      MathUtil.setClip(0, 0, 800, 480);
      drawHudFrame(0, 1, posX, posY);
   }

   public static void resetRound() {
      gameOver = false;
      paused = true;
      // Restarting at step 0 with the done flag cleared makes processLoadStep run the whole
      // sequence again.
      cacheKind = 0;
      transitionStep = 0;
      transitionCount = 0;
      traceLoad("");
      // Step counts are 21 for mode 0, 63 for mode 1 and 4 for mode 2; any other mode keeps the
      // previous count.
      switch(cacheMode) {
         case 0:
            selectedObject = 21;
            break;
         case 1:
            selectedObject = 63;
            break;
         case 2:
            selectedObject = 4;
      }

   }

   public static void setDialogTimer(int timeout) {
      dialogTimer = timeout;
   }

   public static void playSequence(int id, int delay) {
      setMode(5);
      queueSequence(id, 5, 1, 0, 0, true);
      applyMode();
   }

   public static void reloadLevel() {
      loadLevel(levelIds[stageIndex]);
   }

   public static void setLoopMode(int which) {
      // Zero or negative values reset the rank to 1 and clear isFirstRun; positive values become
      // the rank.
      if(which <= 0) {
         levelRank = 1;
         isFirstRun = false;
      } else {
         levelRank = which;
         isFirstRun = true;
      }

   }

   public static void moveInfoSprite(int x, int y) {
      if(infoSprite != null) {
         infoSprite.posX = x;
         infoSprite.posY = y;
      }

   }

   private static void saveGhostData(int which) {
      // Buffer layout: byte 0 marker, 1 bonus flag, 2 levelSubIndex, 3 tutorial flag, 4 hard-mode
      // flag, 5 ghost flag, 10 extra flag, and shorts at 6 for stageIndex and 8 for difficulty3.
      // Case 0 writes everything but byte 4, case 1 only the flags and sub index, and cases 2 and
      // 3 skip the three toggles. ghostBuffer must hold at least 11 bytes.
      switch(which) {
         case 0:
            MathUtil.writeByte(ghostBuffer, 0, (byte)1);
            MathUtil.writeShort(ghostBuffer, 6, (short)stageIndex);
            MathUtil.writeShort(ghostBuffer, 8, (short)difficulty3);
            MathUtil.writeByte(ghostBuffer, 1, (byte)(hasBonusFlag?1:0));
            MathUtil.writeByte(ghostBuffer, 10, (byte)(hasExtraFlag?1:0));
            MathUtil.writeByte(ghostBuffer, 5, (byte)(hasGhostFlag?1:0));
            MathUtil.writeByte(ghostBuffer, 2, (byte)levelSubIndex);
            MathUtil.writeByte(ghostBuffer, 3, (byte)(isTutorial?1:0));
            break;
         case 1:
            MathUtil.writeByte(ghostBuffer, 1, (byte)(hasBonusFlag?1:0));
            MathUtil.writeByte(ghostBuffer, 10, (byte)(hasExtraFlag?1:0));
            MathUtil.writeByte(ghostBuffer, 5, (byte)(hasGhostFlag?1:0));
            MathUtil.writeByte(ghostBuffer, 2, (byte)levelSubIndex);
            MathUtil.writeByte(ghostBuffer, 4, (byte)(isHardMode?1:0));
            break;
         case 2:
         case 3:
            MathUtil.writeByte(ghostBuffer, 2, (byte)levelSubIndex);
            MathUtil.writeByte(ghostBuffer, 4, (byte)(isHardMode?1:0));
            MathUtil.writeShort(ghostBuffer, 6, (short)stageIndex);
            MathUtil.writeShort(ghostBuffer, 8, (short)difficulty3);
            MathUtil.writeByte(ghostBuffer, 3, (byte)(isTutorial?1:0));
      }

      // The whole buffer is stored, including fields this call did not touch; a failed save is
      // ignored and the buffer keeps the new values.
      try {
         MathUtil.saveRecord("Ghost5", ghostBuffer);
      } catch (Exception e) {
      }

   }

   public static void routeEvent(int event, int arg) {
      // Events 0 to 8 pass only when hasExtraFlag is set and events 9 to 43 only when hasBonusFlag
      // is set; all others always pass. For example, event 5 with hasExtraFlag false is dropped,
      // and event 20 depends only on hasBonusFlag.
      if((event < 0 || event > 8 || hasExtraFlag) && (event < 9 || event > 43 || hasBonusFlag)) {
         Draw.getProp(event, arg);
      }

   }

   public static boolean checkLoadingDone() {
      // Only acts once loading has finished (gameOver) while the round is still paused; it then
      // consumes screenId and clears paused so the switch happens once.
      if(paused && gameOver) {
         if(screenId != 15) {
            setScreen(screenId);
            screenId = -1;
            paused = false;
            return true;
         }

         // Screen 15 waits for a key press before leaving the loading screen.
         if(isKeyPressed(16416)) {
            setScreen(screenId);
            screenId = -1;
            paused = false;
            return true;
         }
      }

      return false;
   }

   public static void processLoadStep() {
	  // Runs exactly one step per call; any exception in a step is dropped, so the counter below
	  // still advances and the load never stalls on a failed step.
	  try{
		if(cacheMode == 0) {
		      switch(cacheKind) {
		         case 0:
		            // Step numbers with no case, such as 6, 8 and 9, do nothing but still count
		            // toward the total.
		            String languagePath = "/" + GameActivity2.engine.languageCodeAt(frameCounter);
		            loadStrings();
		            break;
		         case 1:
		            MathUtil.openPack("/FONT");
		            break;
		         case 2:
		            fontLayers[7] = loadSprite(1, 7, false, false);
		            fontLayers[6] = loadSprite(2, 7, false, false);
		            break;
		         case 3:
		            short[] pointer = (short[])MathUtil.loadPackObject(0);
		            // Needs the "/FONT" pack opened in step 1 and both font sprites loaded in step
		            // 2; the same map is shared by layers 6 and 7.
		            fontLayers[6].setFontMap(pointer);
		            fontLayers[7].setFontMap(pointer);
		            break;
		         case 4:
		            MathUtil.closePack();
		            break;
		         case 5:
		            MathUtil.openPack("/4");
		            break;
		         case 7:
		            fontLayers[3] = loadSprite(1, 1, true, true);
		            break;
		         case 10:
		            fontLayers[9] = loadSprite(2, 1, true, true);
		            break;
		         case 11:
		            fontLayers[10] = loadSpriteWithPalette(4, 1, 0, -1, true, true, false);
		            break;
		         case 13:
		            traceLoad("LOAD MENU LEVEL BG ---");
		            fontLayers[14] = loadSpriteWithPalette(3, 7, 0, -1, true, true, false);
		            break;
		         case 14:
		            fontLayers[11] = loadSpriteWithPalette(5, 3, 2, -1, true, false, false);
		            buttonAnim = new SoundManager(fontLayers[11], 0, 0);
		            // Pre-caches three frame ranges of the button sprite while its pack is still
		            // open.
		            fontLayers[11].cacheFrames(0, 0, 46, -1);
		            fontLayers[11].cacheFrames(0, 74, 79, -1);
		            fontLayers[11].cacheFrames(0, 106, 107, -1);
		            break;
		         case 16:
		            MathUtil.closePack();
		            break;
		         case 17:
		            refreshDisplay();
		            break;
		         case 19:
		            initMenuData();
		            // The "/20" pack stays open until step 20 closes it.
		            MathUtil.openPack("/20");
		            initMenuLayout(0, false);
		            initMenuLayout(1, false);
		            initMenuLayout(2, false);
		            initMenuLayout(3, false);
		            initMenuLayout(4, false);
		            initMenuLayout(5, false);
		            initMenuLayout(6, false);
		            initMenuLayout(7, false);
		            initMenuLayout(8, false);
		            initMenuLayout(9, false);
		            initMenuLayout(10, false);
		            initMenuLayout(11, false);
		            initMenuLayout(12, false);
		            initMenuLayout(13, false);
		            initMenuLayout(14, false);
		            initMenuLayout(15, false);
		            initMenuLayout(16, false);
		            initMenuLayout(17, false);
		            initMenuLayout(18, false);
		            initMenuLayout(19, false);
		            if(Sys.isAvailable()) {
		               initMenuLayout(20, false);
		               if(Sys.isExtended()) {
		                  initMenuLayout(21, false);
		                  // These entries are patched after layout 21 is built and before layout
		                  // 22; both tables get the same values.
		                  animData[21][10][6] = 139;
		                  animDataB[21][10][6] = 139;
		                  animData[21][10][7] = 141;
		                  animDataB[21][10][7] = 141;
		                  animData[21][10][8] = 140;
		                  animDataB[21][10][8] = 140;
		                  animData[21][12][6] = 142;
		                  animDataB[21][12][6] = 142;
		                  animData[21][12][7] = 144;
		                  animDataB[21][12][7] = 144;
		                  animData[21][12][8] = 143;
		                  animDataB[21][12][8] = 143;
		                  initMenuLayout(22, false);
		               }
		            }
		            break;
		         case 20:
		            MathUtil.closePack();
		            break;
		         default:
		            break;
		      }
		   } else if(cacheMode == 1) {
		      switch(cacheKind) {
		         case 0:
		            // Releases the menu sprites 14, 8 and 3 so memory is free before the stage
		            // packs are opened.
		            freeResources(true);
		            if(fontLayers != null) {
		               if(fontLayers[14] != null) {
		                  fontLayers[14].unloadImages();
		                  fontLayers[14] = null;
		               }

		               if(fontLayers[8] != null) {
		                  fontLayers[8].unloadImages();
		                  fontLayers[8] = null;
		               }

		               if(fontLayers[3] != null) {
		                  fontLayers[3].unloadImages();
		                  fontLayers[3] = null;
		                  byte poolIndex = findRowIndex(zeroRows, (byte)1);
		                  if(poolIndex != -1) {
		                     EventHandler2.freePool(poolIndex);
		                  }
		               }
		            }

		            MathUtil.freeMemory();
		            break;
		         case 1:
		            releaseMenu();
		            break;
		         case 2:
		            // The tile pack is opened in step 2, read in step 3 and closed in step 4;
		            // steps 8 to 10 follow the same pattern for the asset pack.
		            MathUtil.openPack(labels[stageIndex << 1]);
		            break;
		         case 3:
		            loadTileGraphics(levelIds[stageIndex]);
		            break;
		         case 4:
		            MathUtil.closePack();
		            break;
		         case 5:
		         case 6:
		         case 7:
		         case 62:
		            break;
		         case 8:
		            MathUtil.openPack(labels[(stageIndex << 1) + 1]);
		            MathUtil.debugPrint("Open ::::: " + labels[(stageIndex << 1) + 1]);
		            loadLevelAssets(levelIds[stageIndex]);
		            break;
		         case 9:
		            loadTileLayers(levelIds[stageIndex]);
		            break;
		         case 10:
		            MathUtil.closePack();
		            break;
		         case 11:
		            prepareLevel();
		            break;
		         case 12:
		            MathUtil.openPack("/5");
		            // The pool is created here because steps 13 to 56 fill it; it is kept if it
		            // already exists.
		            if(spritePool == null) {
		               spritePool = new EventHandler2[44];
		            }
		            break;
		         case 57:
		            MathUtil.closePack();
		            break;
		         case 58:
		            MathUtil.openPack("/19");
		            break;
		         case 59:
		            // Slots left empty by the sprite steps are skipped, so a palette is only set
		            // on sprites that loaded.
		            for(int i = 0; i < spawnTable.length; ++i) {
		               if(spritePool[spawnTable[i][0]] != null) {
		                  spritePool[spawnTable[i][0]].setPalette(spawnTable[i][1], MathUtil.loadPalette(spawnTable[i][2]));
		               }
		            }

		            remapSpriteModules(spritePool[0], skillData, 0);
		            // Stage 0 remaps row 0 of attackSlotData, stages 5 and 8 remap rows 0 and 1,
		            // and other stages skip the remap.
		            if(stageIndex == 0) {
		               remapSpriteModules(spritePool[20], attackSlotData, 0);
		               break;
		            }

		            if(stageIndex != 5 && stageIndex != 8) {
		               break;
		            }

		            remapSpriteModules(spritePool[20], attackSlotData, 0);
		            remapSpriteModules(spritePool[20], attackSlotData, 1);
		            break;
		         case 60:
		            MathUtil.closePack();
		            break;
		         case 61:
		            // Script bytes are only loaded if some were saved; entities are then set up
		            // and the level starts in either case.
		            if(savedBytes != null) {
		               loadScript(savedBytes);
		               sortEntities(0);
		            }

		            initLevelEntities();
		            startLevel();
		            break;
		         default:
		            // Steps 13 to 56 load game sprites 0 to 43, one per step, matching the 44 pool
		            // slots.
		            if(cacheKind >= 13 && cacheKind < 57) {
		               loadGameSprite(cacheKind - 13);
		            }
		      }
		   } else if(cacheMode == 2) {
		      switch(cacheKind) {
		         case 0:
		            freeResources(true);
		            clearLevel();

		            // Clears every slot of the 1000-entry entity pool so no actor from the old
		            // level survives.
		            for(int i = 0; i < 1000; ++i) {
		               Actor.entityPool[i] = null;
		               Actor.entityCount = 0;
		            }

		            resetState(true);
		            break;
		         case 1:
		            // Each loaded sprite is unloaded and, when dropTable lists its slot, its
		            // shared pool is freed at the offset index.
		            if(spritePool != null) {
		               for(int i = 0; i < 44; ++i) {
		                  if(spritePool[i] != null) {
		                     spritePool[i].unloadAll();
		                     spritePool[i] = null;
		                     byte poolIndex = findRowIndex(dropTable, (byte)i);
		                     if(poolIndex != -1) {
		                        MathUtil.debugPrint("++++ free game _poolID :" + (zeroRows.length + poolIndex + pairRows.length));
		                        EventHandler2.freePool(poolIndex + zeroRows.length + pairRows.length);
		                     }
		                  }
		               }
		            }

		            spritePool = null;
		            break;
		         case 2:
		            releaseLevelData();
		            MathUtil.freeMemory();
		            break;
		         case 3:
		            resetToMenu();
		            loadMenuAssets();
		            break;
		         default:
		            break;
		      }
		   }
	   }catch (Exception e) {
      }

	  // Advancing stops once the done flag is set, so extra calls after the last step change
	  // nothing.
	  if(!gameOver) {
	     ++cacheKind;
	     if(cacheKind >= selectedObject) {
	        gameOver = true;
	     }
	  }
   }

   public static void playIfEnabled(int soundId) {
      if(hasGhostFlag) {
         MathUtil.playSound(soundId);
      }

   }

   static void drawSprite(int index, int target) {
      drawHudFrame(index, target, 0, 0);
   }

   public static void refreshDisplay() {
      Draw.resetBuffers();
      Draw.resetLayers();
   }

   static void drawItemRing(int screenW, int screenH) {
      // The list scrolls with listOffset; rows wrap modulo listSize, so with 6 items and offset 4
      // the rows shown are 4, 5, 0 and so on. When listSize is 0 the loop never runs, so the
      // modulo is never reached.
      int[] items = itemBuffer;
      int baseX = drawX;
      int baseY = drawY;
      int cursorIdx = itemCursor;
      int total = listSize;
      int start = listOffset;
      int visible = visibleRows;

      for(int i = 0; i < MathUtil.min(total, visible); ++i) {
         int index = (start + i) % total;
         int rowSpacing = 20 + 20;
         int scrollY = -(start * 40);
         int spriteSlot;
         int iconSlot;
         // frameData holds one block of listSize frames per state: row frames in blocks 0 to 2 and
         // icon frames in blocks 4 to 6. For example, with 6 items the cursor row 2 uses frame 2 +
         // 6 = 8 and icon 2 + 30 = 32; a set top bit in the item selects block 2 or 6.
         if(cursorIdx == index) {
            spriteSlot = index + total * 1;
            iconSlot = index + total * 5;
         } else if((items[index] & Integer.MIN_VALUE) == Integer.MIN_VALUE) {
            spriteSlot = index + total * 2;
            iconSlot = index + total * 6;
         } else {
            spriteSlot = index + total * 0;
            iconSlot = index + total * 4;
         }

         // Per-row offsets come from cursorPos starting at entry 2, shifted right by 8 before use.
         int offsetX = cursorPos[i + 2][0] >> 8;
         int offsetY = cursorPos[i + 2][1] >> 8;
         drawMenuFrame(baseX, frameData[spriteSlot], 0, scrollY + 0 + offsetY);
         if(activeSlot != index) {
            // The low 28 bits hold the item id. Items 10, 11 and 57 also draw icon 12 or 13 to the
            // right, chosen by hasBonusFlag, hasExtraFlag or hasGhostFlag. The row at activeSlot
            // gets its background but no icon.
            if((items[index] & 268435455) == 10) {
               drawMenuItem(items[index] & 268435455, baseX, frameData[iconSlot], -40, scrollY + 0 + offsetY);
               drawMenuItem(hasBonusFlag?12:13, baseX, frameData[iconSlot], 80, scrollY + 0 + offsetY);
            } else if((items[index] & 268435455) == 11) {
               drawMenuItem(items[index] & 268435455, baseX, frameData[iconSlot], -60, scrollY + 0 + offsetY);
               drawMenuItem(hasExtraFlag?12:13, baseX, frameData[iconSlot], 80, scrollY + 0 + offsetY);
            } else if((items[index] & 268435455) == 57) {
               drawMenuItem(items[index] & 268435455, baseX, frameData[iconSlot], -78, scrollY + 0 + offsetY);
               drawMenuItem(hasGhostFlag?12:13, baseX, frameData[iconSlot], 118, scrollY + 0 + offsetY);
            } else {
               drawMenuItem(items[index] & 268435455, baseX, frameData[iconSlot], 0, scrollY + 0 + offsetY);
            }
         }
      }

   }

   public static void loadMenuAssets() {
      MathUtil.openPack("/4");
      // Reloads only sprites that are missing, with the same arguments as load steps 13 and 7.
      if(fontLayers[14] == null) {
         fontLayers[14] = loadSpriteWithPalette(3, 7, 0, -1, true, true, false);
      }

      if(fontLayers[3] == null) {
         fontLayers[3] = loadSprite(1, 1, true, true);
      }

      MathUtil.closePack();
   }

   public static void drawBanners() {
      // Banners are skipped while nothing is ready to show, while a load step is pending, or while
      // a loaded level reports busy.
      if(!sceneReady && !MathUtil.softkeysVisible && (currentScreen == null || levelIndex == 11 || levelIndex == 12) && levelIndex != 20 && levelIndex != 15 || loadStep > 0 || levelLoaded && MathUtil.isBusy()) {
         return;
      }

      if(fontLayers != null && fontLayers[6] != null) {
         // Resets the font palette so the labels do not inherit a palette set elsewhere.
         fontLayers[6].setCurrentPalette(0);
      }

      if(fontLayers != null && fontLayers[6] != null) {
         // Left softkey: -1 draws nothing, other negative codes pick fixed frames or button 12,
         // and any other value is a text id drawn at the bottom-left.
         if(selectedIndexA != -1) {
            if(selectedIndexA == -2) {
               if(levelIndex == 15 && fontLayers != null && fontLayers[10] != null) {
                  fontLayers[10].paintAnimFrame(MathUtil.graphics, 0, 0, 400, 240, 0);
               }
            } else if(selectedIndexA == -4) {
               hudRenderer.drawButton(MathUtil.graphics, 12);
            } else if(selectedIndexA == -5) {
               fontLayers[11].paintFrame(MathUtil.graphics, 74, 0, 480, 0);
            } else if(selectedIndexA == -3) {
               fontLayers[10].paintFrame(MathUtil.graphics, 30, 800, 480, 0);
            } else if(selectedIndexA == 6) {
               hudRenderer.setButtonX(12, 76);
               hudRenderer.drawButton(MathUtil.graphics, 12);
            } else {
               fontLayers[6].drawString(MathUtil.graphics, getText(selectedIndexA), 2, MathUtil.getScreenHeight() - 2, 36);
            }
         }
         // On screen 15 with a reward pending, the right slot shows only the cancel button, and
         // only when the screen asks for it.
         if(currentScreen != null && rewardPending && levelIndex == 15) {
            if(currentScreen.wantsCancel && levelIndex == 15) {
               hudRenderer.setButtonX(13, 78);
               hudRenderer.drawButton(MathUtil.graphics, 13);
            }
         } else if(selectedIndexB != -1) {
            // Right softkey: negative codes pick frames or move button 13, and other values are
            // text ids drawn at the bottom-right; -3 draws only while the player can act, is not
            // locked and no dialog is open.
            if(selectedIndexB != -2) {
               if(selectedIndexB == -4) {
                  fontLayers[11].paintFrame(MathUtil.graphics, 76, 800, 480, 0);
               } else if(selectedIndexB == -5) {
                  hudRenderer.setButtonX(13, 74);
               } else if(selectedIndexB == -3) {
                  if(player.canAct() && !player.isLocked() && activeDialog == null) {
                     fontLayers[10].paintFrame(MathUtil.graphics, 30, 800, 480, 0);
                  }
               } else if(selectedIndexB == -6) {
                  hudRenderer.setButtonX(13, 106);
               } else if(selectedIndexB == 7) {
                  hudRenderer.setButtonX(13, 106);
               } else {
                  String label = getText(selectedIndexB);

                  fontLayers[6].drawString(MathUtil.graphics, label, MathUtil.getScreenWidth() - 2 - 0, MathUtil.getScreenHeight() - 2, 40);
               }
            }

            // Button 13 is drawn for every right-slot value except -1, after any new x position
            // set above.
            hudRenderer.drawButton(MathUtil.graphics, 13);
         }
      }
	  
   }

}
