package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class GameScreen extends MathUtil {
   public static int screenMode;
   public static int nextScene;
   public static boolean sceneChangePending;
   public static int sceneStep;
   public static int scrollSpeed;
   public static TouchMenu activeScript;
   public static int transitionPhase;
   public static int scrollX;
   public static int[] slotValues;
   public static Overlay overlay;
   public static SpriteSheet[] mapLayers;
   public static SpriteSheet[] actorPool;
   public static String wrappedText;
   public static int selectedIndex;
   public static long lastUpdate;
   public static boolean textVisible;
   public static int levelIndex;
   public static int lineCount;
   public static int count;
   public static int index;
   public static int screenState;
   public static boolean bonusUnlocked;
   public static boolean gameOver;
   public static int[] tileMap;
   public static int textLine;
   public static int textState;
   public static String messageText;
   public static Sprite2 backgroundImage;
   public static boolean fading;
   public static int directionMode;
   public static boolean tutorial;
   public static boolean allCellsUnlocked;
   public static int[] mapSize;
   private static byte[] gridData;
   public static int exitTimer;
   public static boolean exitActive;
   public static int exitType;
   public static int exitLength;
   public static int exitSpeed;
   public static int exitDelay;
   public static int difficulty2;
   public static Sprite2[] actors2;
   public static int layoutType;
   public static int layoutDelay;
   public static int anchorX;
   public static int anchorY;
   static Player player;
   static Actor hoverUnit;
   static byte[][] emptyRows = new byte[0][];
   static byte[][] initialSpawns = new byte[][]{{1, 30}, {2, 30}};
   static byte[][] dropTable = new byte[][]{{0, 60}, {4, 5}, {6, 5}, {39, 30}, {41, 30}, {18, 5}, {35, 30}, {27, 10}, {16, 50}, {19, 50}, {20, 40}};
   static byte[] emptyBytes = new byte[0];
   static byte[] codeOne = {5};
   static byte[] codeList = {30, 21};
   public static int languageIndex = -1;
   static int[] inputState = new int[4];
   public static int[] counters = new int[5];
   public static boolean inSpecial = false;
   public static boolean inputEnabled = true;
   public static int loadCount = 0;
   public static long startTime = System.currentTimeMillis();
   public static int[] menuItems = new int[20];
   public static int tick = 0;
   public static final int[] mainMenuItems = {66, 67, 50, 51, 43, 55};
   public static final int[] pauseMenuItems = {12, 13};
   public static final int[] optionItems = {37, 38, 39};
   public static final int[] confirmItems = {6, 7};
   public static final int[] ingameMenuItems = {10, 11, 57, 36, 56, 53, 108};
   public static final int[] ingameMenuItemsAlt = {10, 11, 57, 36, 56, 53, 51};
   public static final int[] shortMenuItems = {10, 11, 57};
   public static final int[] levelItems = {25, 26, 27, 28, 29, 30, 31, 32, 33, 34};
   public static boolean cellsReady = false;
   public static int menuState = 0;
   static int cursorTimer = 0;
   public static int[][] cameraTracks;
   public static int[][] cameraPoints;
   public static boolean isPaused;
   public static boolean endingPending;
   private static final int[] tileMasks;
   public static int[] enemyTypes;
   public static int[] specialTypes;
   public static boolean isSlideOut;
   public static int drawCounter;
   public static int[] requiredKeys;
   public static boolean layoutPending;
   public static int currentIndex;
   public static int[] offsets;
   public static int selectedRow;
   public static boolean selectionActive;
   public static int selectedColumn;
   static short[][][] frameMapA;
   static short[][] cellFrames;
   static int[][] cellCache;
   static short[][] cellData;
   static Sprite2[] cellSprites;
   static int highlightSlot;
   static int mapId;
   static int lastX;
   static int lastY;
   static int lastZ;
   static boolean mapLoaded;

   public static void drawStatusBar() {
      // Adding the table length before the modulo keeps the result non-negative when index is 0 or
      // 1. With a length of 5 and index 0, prev is 4, prev2 is 3, next is 1 and next2 is 2.
      int prev = (index + getTableLength() - 1) % getTableLength();
      int prev2 = (index + getTableLength() - 2) % getTableLength();
      int next = (index + 1) % getTableLength();
      int next2 = (index + 2) % getTableLength();
      // Camera track positions are fixed point with 8 fractional bits, so 512 becomes pixel offset
      // 2.
      int offsetX = cameraTracks[2][0] >> 8;
      int offsetY = cameraTracks[2][1] >> 8;
      int nextBase;
      int centerBase;
      int prevBase;
      // While the strip is sliding, the neighbour that is coming into view is drawn in slot 4 or
      // 6, and the frame bases swap so that only the cell moving toward the centre uses base 2.
      if(directionMode != 0) {
         if(offsetX == 0) {
            nextBase = 12;
            centerBase = 2;
            prevBase = 12;
         } else if(offsetX > 0) {
            setSpriteOffset(7, 4, prev2 + 12, -1);
            updateTileScript(7, 4, offsetX, offsetY);
            nextBase = 12;
            centerBase = 12;
            prevBase = 2;
         } else if(offsetX < 0) {
            setSpriteOffset(7, 6, next2 + 12, -1);
            updateTileScript(7, 6, offsetX, offsetY);
            nextBase = 2;
            centerBase = 12;
            prevBase = 12;
         } else {
            nextBase = 12;
            centerBase = 2;
            prevBase = 12;
         }
      } else {
         nextBase = 12;
         centerBase = 2;
         prevBase = 12;
      }

      setSpriteOffset(7, 2, index + centerBase, -1);
      setSpriteOffset(7, 3, prev + prevBase, -1);
      setSpriteOffset(7, 5, nextBase + next, -1);
      // With nothing selected the frame blinks, switching palette every 100 ms of lastUpdate.
      // Otherwise it highlights only while item 5 is held.
      if(selectedIndex == -1) {
         if(lastUpdate / 100L % 2L != 0L) {
            mapLayers[14].setPalette(2);
         } else {
            mapLayers[14].setPalette(0);
         }
      } else if(!activeScript.isItemPressed(5)) {
         mapLayers[14].setPalette(0);
      } else {
         mapLayers[14].setPalette(2);
      }

      updateTileScript(7, 2, offsetX, offsetY);
      updateTileScript(7, 3, offsetX, offsetY);
      updateTileScript(7, 5, offsetX, offsetY);
      // Both the status frame and the arrows use the same base offset (2 when still, 12 while
      // sliding), so the centre frame matches the direction of travel.
      mapLayers[14].drawFrame(MathUtil.graphics, index + centerBase, offsetX + 295, offsetY + 134, 0);
      int titleX = cameraTracks[0][0] >> 8;
      updateTileScript(7, 0, titleX, 0);
      drawTextAt(getLocalizedString(64), 7, 1, titleX, 0);
      int valueX = cameraTracks[1][0] >> 8;
      updateTileScript(7, 7, valueX, 0);
      // The top 4 bits of a menu item are flags, so only the low 28 bits are used as the text id.
      drawTile(menuItems[index] & 268435455, 7, 8, valueX, 0);
      // The arrow frames change at the ends of the list, where index is 0 or count - 1.
      if(index != 0) {
         setSpriteOffset(8, 0, 37, -1);
      } else {
         setSpriteOffset(8, 0, 41, -1);
      }

      if(index + 1 < count) {
         setSpriteOffset(8, 1, 39, -1);
      } else {
         setSpriteOffset(8, 1, 42, -1);
      }

      if(tutorial) {
         // In tutorial mode an arrow is only drawn as an item if it can still move that way;
         // otherwise its tile is refreshed in place.
         if(index != 0) {
            activeScript.drawItem(MathUtil.graphics, 4);
         } else {
            updateTileScript(8, 0, 0, 0);
         }

         if(index + 1 < count) {
            activeScript.drawItem(MathUtil.graphics, 6);
         } else {
            updateTileScript(8, 1, 0, 0);
         }
      }

   }

   public static void resumeGame() {
      enterGameplay();
   }

   public static void showMainMenu() {
      renderScene();
      placeUnit(13, 0);
      placeUnit(13, 5);
   }

   public static void startBonus() {
      updateLayer(12);
      spawnActor(41, 12, 1, 0, 0, true);
      enterGameplay();
   }

   public static void enterMenu() {
      resetGame();
      MathUtil.resetKeys();
      setScene(19);
      setSelection(-1, -1, false);
   }

   public static void startNormalGame() {
      resetGame();
      // Only difficulty values 0 and 1 are kept; anything else becomes 0.
      if(difficulty2 < 0 || difficulty2 >= 2) {
         difficulty2 = 0;
      }

      startExit(1, 30, 10, 20);
      setScene(20);
      setSelection(-1, -1, false);
   }

   public static int getProgress() {
      return layoutDelay;
   }

   /**
    * The return value is 0 while the step is still running, 1 on success and 2 on failure.
    */
   public static int updateState() {
      if(layoutType == 1) {
         if(isPressed(32767)) {
            // Keys must be pressed in the order given by requiredKeys. A wrong key only plays that
            // actor's hint animation and does not reset progress.
            if(isKeyPressed(1 << requiredKeys[currentIndex])) {
               ++currentIndex;
               if(currentIndex >= actors2.length) {
                  layoutPending = false;
                  return 1;
               }
            } else if(actors2 != null && actors2[currentIndex] != null) {
               actors2[currentIndex].setAnimation(requiredKeys[currentIndex] + 102, 1);
            }
         }
      } else if(layoutType == 2) {
         anchorX = toTileX(player.posX);
         anchorY = toTileY(player.posY) + player.offsetY;
         if(isKeyPressed(32)) {
            // Each press adds 25 and each frame without a press takes away 2, with the value kept
            // between 0 and 100. Four quick presses complete it.
            layoutDelay += 25;
            startScroll(15);
         } else {
            layoutDelay -= 2;
         }

         if(layoutDelay < 0) {
            layoutDelay = 0;
         }

         if(layoutDelay >= 100) {
            layoutDelay = 100;
            return 1;
         }
      } else if(layoutType == 3) {
         anchorX = toTileX(player.posX);
         anchorY = toTileY(player.posY) + player.offsetY;
         if(isPressed(32767)) {
            startScroll(15);
            // Here requiredKeys[0] is used directly as a key mask, not as a bit number as in mode
            // 1.
            return isKeyPressed(requiredKeys[0])?1:2;
         }
      }

      int slot = 0;
      int result;

      // Any actor that has finished an animation numbered 102 or above ends the step as a failure.
      while(true) {
         if(slot < actors2.length) {
            if(actors2 == null || actors2[slot] == null || actors2[slot].getAnimation() < 102 || !actors2[slot].isAnimationDone()) {
               ++slot;
               continue;
            }

            layoutPending = false;
            result = 2;
            break;
         }

         result = 0;
         break;
      }

      return result;
   }

   public static boolean isRunning() {
      return !layoutPending;
   }

   public static void clearActors2() {
      actors2 = null;
      layoutPending = false;
      currentIndex = 0;
   }

   public static void drawActors() {
      if(layoutPending) {
         if(layoutType == 1) {
            for(int i = 0; i < actors2.length; ++i) {
               // Keys that are already done are no longer drawn; only actors from currentIndex
               // onward are shown.
               if(currentIndex <= i) {
                  actors2[i].setGraphics(MathUtil.spriteGraphics);
                  actors2[i].setPosition(anchorX + offsets[i], anchorY);
                  actors2[i].paint();
               }
            }
         } else if(layoutType == 2) {
            actors2[0].setGraphics(MathUtil.spriteGraphics);
            actors2[0].setPosition(anchorX, anchorY - 150);
            actors2[0].paint();
            MathUtil.graphics.setColor(0);
            MathUtil.fillRect(MathUtil.graphics, anchorX - 13, anchorY - 151, 27, 6);
            MathUtil.graphics.setColor(16777215);
            MathUtil.fillRect(MathUtil.graphics, anchorX - 12, anchorY - 150, 25, 4);
            MathUtil.graphics.setColor(16711680);
            // The red fill is proportional to progress inside the 25-pixel bar. For example, 60
            // gives 15 pixels.
            MathUtil.fillRect(MathUtil.graphics, anchorX - 12, anchorY - 150, layoutDelay * 25 / 100, 4);
         } else if(layoutType == 3) {
            actors2[0].setGraphics(MathUtil.spriteGraphics);
            actors2[0].setPosition(anchorX - 12, anchorY - 75);
            actors2[0].paint();
         }

      }
   }

   public static void quitToMenu() {
      if(hoverUnit != null) {
         hoverUnit.setAction(48);
         hoverUnit.actionState = 1;
         hoverUnit.setAnimation(0, 1);
         startScroll(11);
      }
   }

   public static boolean isPlayerIdle() {
      return hoverUnit != null && hoverUnit.actionState == 0;
   }

   public static void clearSelection() {
      selectionActive = false;
      selectedRow = -1;
      selectedColumn = -1;
   }

   static int readSpriteInfo(byte[] data, int offset, short[] info) {
      int pos = readBaseInfo(data, offset, info);
      info[5] = MathUtil.readShort(data, pos);
      pos += 2;
      info[6] = MathUtil.readShort(data, pos);
      pos += 2;
      // After the base fields come two 16-bit size values and six unsigned bytes. The return value
      // is the offset just past the last byte read.
      info[7] = (short) (MathUtil.readByte(data, pos) & 0xff);
      pos++;
      info[8] = (short) (MathUtil.readByte(data, pos) & 0xff);
      pos++;
      info[9] = (short) (MathUtil.readByte(data, pos) & 0xff);
      pos++;
      info[10] = (short) (MathUtil.readByte(data, pos) & 0xff);
      pos++;
      info[11] = (short) (MathUtil.readByte(data, pos) & 0xff);
      pos++;
      info[12] = (short) (MathUtil.readByte(data, pos) & 0xff);
      return pos + 1;
   }

   public static void SaveRecord() {
      SaveFile saveFile = null;
      try {
         saveFile = SaveFile.open("/RECORD_LANG", true);
         ByteArrayOutputStream stream = new ByteArrayOutputStream(7);
         (new DataOutputStream(stream)).writeInt(languageIndex);
         byte[] data = stream.toByteArray();
         // An empty store gets a new record; otherwise record 1 is overwritten. The value is a
         // 4-byte int.
         if(saveFile.getCounter() == 0) {
            new StringBuffer().append("add new record id = ").append(saveFile.append(data, 0, data.length)).toString();
         } else {
            saveFile.write(1, data, 0, data.length);
         }
      } catch (Exception error) {
         new StringBuffer().append("Error: ").append(error).toString();
      }

      // Close runs in its own try, so it is still attempted after a failed write.
      try {
         saveFile.close();
      } catch (Exception error) {
         ;
      }

   }

   public static void setScene(int scene) {
      clearKeyState();
      // Going from mode 11 to scene 15 marks the ending as pending.
      if(screenMode == 11 && scene == 15) {
         endingPending = true;
      }

      nextScene = scene;
      sceneChangePending = true;
      tick = 0;
      // Scenes 11, 12 and 14 count as special; every other scene clears the flag.
      if(scene != 11 && scene != 12 && scene != 14) {
         inSpecial = false;
      } else {
         inSpecial = true;
      }

   }

   public static void setGridCell(int value, int x, int y) {
      if(x >= 0 && x < mapSize[0] && y >= 0 && y < mapSize[1]) {
         // The grid is row-major and stores value - 1. Coordinates outside mapSize are ignored.
         gridData[mapSize[0] * y + x] = (byte)(value - 1);
      }

   }

   public static void startTransition(int x, int y, int width, int height) {
      MathUtil.setFadeMode(4);
      MathUtil.setFadeArea(x, y, width, height);
      isSlideOut = true;
      drawCounter = 0;
   }

   static void drawTile(int textId, int layer, int frame, int x, int y) {
      drawTextWithStats(getLocalizedString(textId), layer, frameMapA[layer][frame], x, y, -1, false);
   }

   static void allocCells(int layer, int column, int[] items) {
      int spriteCount = items.length * 4;
      // There are 4 frame blocks and 4 text blocks per item. With 3 items that gives 24 frame
      // slots.
      int frameCount = items.length * 4 + spriteCount;
      cellSprites = new Sprite2[spriteCount];
      cellFrames = new short[frameCount][];
   }

   public static void loadMap(int layer, int[] newTileMap, int newMapId) {
      mapLoaded = true;
      mapId = newMapId;
      lastX = -1;
      lastY = -1;
      lastZ = -1;
      tileMap = newTileMap;
      int cellCount = (frameMapA[newMapId].length - 2) / 2;
      cellCache = new int[cellCount][];
      clearCells();

      for(int cell = 0; cell < cellCount; ++cell) {
         int row = cell * 2 + 2;
         if(row >= frameMapA[newMapId].length || frameMapA[newMapId][row] == null) {
            break;
         }

         short x = frameMapA[newMapId][row][2];
         short y = frameMapA[newMapId][row][3];
         short normalFrame = frameMapA[newMapId][row][6];
         short selectedFrame = frameMapA[newMapId][row][8];
         // Only the normal (block 0) and selected (block 1) variants are built here. Their texts
         // go to blocks 4 and 5, so cellData must hold at least 6 blocks of cellCount.
         int normalSlot = cellCount * 0 + cell;
         short[] frame = buildCellFrame(newMapId, normalSlot, x, y, frameMapA[newMapId][row]);
         cellData[normalSlot] = frame;
         cellCache[cell] = computeBounds(frame);
         short[] text = frameMapA[newMapId][row + 1];
         cellData[cellCount * 4 + cell] = text;
         int selectedSlot = cellCount * 1 + cell;
         // The selected frame is swapped in only for the second build, then put back.
         frameMapA[newMapId][row][6] = selectedFrame;
         short[] selected = buildCellFrame(newMapId, selectedSlot, x, y, frameMapA[newMapId][row]);
         cellData[selectedSlot] = selected;
         short[] selectedText = frameMapA[newMapId][row + 1];
         cellData[cellCount * 5 + cell] = selectedText;
         frameMapA[newMapId][row][6] = normalFrame;
      }

   }

   static void drawSprite(int layer, short[] info, int offsetX, int offsetY) {
      int x = info[2] + offsetX;
      int y = info[3] + offsetY;
      short width = info[5];
      short height = info[6];
      int red = info[8] & 0xff;
      int green = info[9] & 0xff;
      int blue = info[10] & 0xff;
      int alpha = info[7] & 0xff;
      // The colour is packed as ARGB. Alpha 0 draws nothing, and 255 uses the opaque path.
      int color = red << 16 | alpha << 24 | green << 8 | blue;
      if(alpha != 0) {
         if(alpha == 255) {
            MathUtil.setColorOpaque(color);
            MathUtil.fillRectOpaque(x, y, width, height);
         } else {
            MathUtil.setColorAlpha(color);
            MathUtil.fillRectAlpha(MathUtil.graphics, x, y, width, height);
         }
      }
   }

   public static void drawCursor(Graphics g) {
      if(fading && cursorTimer != 0) {
         if(backgroundImage == null) {
            backgroundImage = new Sprite2(actorPool[31], 0, 0);
            backgroundImage.setAnimation(0, -1);
         }

         if(backgroundImage != null) {
            // Without that flag the image is mirrored (flag bit 1) and anchored at x 854 instead
            // of 0.
            if(hasFlag2(1048576)) {
               backgroundImage.flags &= -2;
               backgroundImage.setPosition(0, 0);
            } else {
               backgroundImage.flags |= 1;
               backgroundImage.setPosition(854, 0);
            }

            backgroundImage.setGraphics(MathUtil.spriteGraphics);
            backgroundImage.paint();
         }
      }

   }

   public static void loadLevel(String text) {
      textLine = 0;
      textState = -1;
      messageText = text;
      // Text is wrapped to 804 pixels before the line count is read, so lineCount matches the
      // wrapped text.
      wrappedText = mapLayers[7].wrapText(messageText, 804);
      mapLayers[7].setText(wrappedText);
      SpriteSheet font = mapLayers[7];
      lineCount = SpriteSheet.getLineCount();
      textVisible = true;
   }

   static void setShowCursor(boolean enabled) {
      fading = enabled;
      // The timer is reset on every call, even when the cursor is being hidden.
      cursorTimer = 171;
   }

   // The selected row is drawn in the second pass so that it lies on top of the others.
   static void drawBoard(int[] items, int layer, int style, int selected, int total, int first, int visible) {
      // Pass 0 draws every unselected row. Pass 1 draws only the selected row, so it is painted
      // last.
      for(int pass = 0; pass < 2; ++pass) {
         for(int row = 0; row < MathUtil.min(total, visible); ++row) {
            // Rows wrap around the list, so with total 5, first 3 and row 3, the slot is 1.
            int slot = (first + row) % total;
            int spacing = 20 + 20;
            int scroll = -(first * 40);
            if((selected == slot || pass != 0) && (selected != slot || pass != 1)) {
               int frameIndex;
               int textIndex;
               // The slot blocks follow the layout built by loadMapFrames: frames 0 to 3 are
               // normal, selected, alt and extra, and their texts are at blocks 4 to 7.
               if(selected == slot) {
                  if(selectedIndex == -1 && screenState != 2 || selectedIndex == -1 && screenState == 2 && textState != 18) {
                     // While blinking, the selected row alternates every 100 ms between the normal
                     // and extra frames, but always keeps the extra text.
                     frameIndex = lastUpdate / 100L % 2L != 0L ? total * 0 + slot : total * 3 + slot;
                     textIndex = total * 7 + slot;
                  } else {
                     frameIndex = total * 1 + slot;
                     textIndex = total * 5 + slot;
                  }

                  // The selected cell's frame and text positions are saved as camera points for
                  // other drawing code.
                  cameraPoints[0][0] = cellFrames[frameIndex][2];
                  cameraPoints[0][1] = cellFrames[frameIndex][3];
                  cameraPoints[1][0] = cellFrames[textIndex][2];
                  cameraPoints[1][1] = cellFrames[textIndex][3];
               } else if((items[slot] & -2147483648) == Integer.MIN_VALUE) {
                  frameIndex = total * 2 + slot;
                  textIndex = total * 6 + slot;
               } else {
                  frameIndex = total * 0 + slot;
                  textIndex = total * 4 + slot;
               }

               int x = cameraTracks[row + 2][0] >> 8;
               int y = cameraTracks[row + 2][1] >> 8;
               // Mode 6 draws the cells at their built positions, with no track offset or scroll.
               if(screenMode == 6) {
                  scroll = 0;
                  x = 0;
                  y = 0;
               }

               updateCellsDraw(layer, cellFrames[frameIndex], x + 0, scroll + y);
               // The highlighted slot keeps its frame but its text is not drawn.
               if(highlightSlot != slot) {
                  drawCellSprite(items[slot] & 268435455, layer, cellFrames[textIndex], x, y + scroll);
               }
            }
         }
      }

   }

   public static boolean isKeyAllowed(byte key) {
      boolean allowed;
      // Keys found by indexOfKey are always allowed. Otherwise the allowed set depends on the
      // transition phase and scrollX.
      if(indexOfKey(key) != -1) {
         allowed = true;
      } else if(transitionPhase == 0) {
         allowed = containsByte(codeOne, key);
      } else {
         if(transitionPhase == 1) {
            if(scrollX == 3) {
               return containsByte(emptyBytes, key);
            }

            if(scrollX >= 13 && scrollX < 57) {
               return containsByte(codeList, key);
            }
         }

         allowed = false;
      }

      return allowed;
   }

   static boolean isEnemy(Actor actor) {
      boolean result;
      // Kind 100 counts only when aggressive or attribute 0 is 6. Kind 9 needs attribute 7 equal
      // to 4 and a listed subtype. Flag 16 excludes an actor in the first and third checks.
      if(actor.kind == 100 && (actor.attributes[0] == 6 || actor.isAggressive()) && (actor.flags & 16) == 0) {
         result = true;
      } else if(actor.kind == 9 && actor.attributes[7] == 4 && isInList(actor.subtype, specialTypes)) {
         result = true;
      } else if((actor.flags & 16) == 0 && (actor.flags & 0x8000) == 0 && !isBlockedActor(actor)) {
         result = (actor.flags & 8) != 0 || isInList(actor.subtype, enemyTypes);
      } else {
         result = false;
      }

      return result;
   }

   // Grows the bounds so that they also cover the other bounds.
   public static int[] mergeBounds(int[] bounds, int[] other) {
      // Bounds are stored as min x, min y, max x, max y. The first array is changed in place and
      // returned.
      bounds[0] = MathUtil.min(bounds[0], other[0]);
      bounds[1] = MathUtil.min(bounds[1], other[1]);
      bounds[2] = MathUtil.max(bounds[2], other[2]);
      bounds[3] = MathUtil.max(bounds[3], other[3]);
      return bounds;
   }

   public static int scanDistance(int layer, int start, int step) {
      int pos = start + step;
      int distance;
      // The scan stops at the first solid tile. Leaving the range gives 0, so 0 means nothing was
      // found as well as no distance.
      while(!Actor.isSolidTile(getCell(layer, pos))) {
         if(start < 0 || start >= mapSize[1]) {
            distance = 0;
            return distance;
         }

         pos += step;
         if(pos < 0 || pos >= mapSize[0]) {
            distance = 0;
            return distance;
         }
      }

      distance = pos - start;
      return distance;
   }

   static int readExtendedSpriteInfo(byte[] data, int offset, short[] info) {
      int pos = readBaseInfo(data, offset, info);
      info[5] = MathUtil.readShort(data, pos);
      pos += 2;
      info[6] = MathUtil.readShort(data, pos);
      pos += 2;
      info[7] = (short) (MathUtil.readByte(data, pos) & 0xff);
      pos++;
      info[8] = (short) (MathUtil.readByte(data, pos) & 0xff);
      pos++;
      info[9] = (short) (MathUtil.readByte(data, pos) & 0xff);
      pos++;
      info[10] = (short) (MathUtil.readByte(data, pos) & 0xff);
      pos++;
      info[11] = (short) (MathUtil.readByte(data, pos) & 0xff);
      pos++;
      info[12] = (short) (MathUtil.readByte(data, pos) & 0xff);
      // This is the same layout as readSpriteInfo with four more unsigned bytes, filling info up
      // to index 16.
      pos++;
      info[13] = (short) (MathUtil.readByte(data, pos) & 0xff);
      pos++;
      info[14] = (short) (MathUtil.readByte(data, pos) & 0xff);
      pos++;
      info[15] = (short) (MathUtil.readByte(data, pos) & 0xff);
      pos++;
      info[16] = (short) (MathUtil.readByte(data, pos) & 0xff);
      return pos + 1;
   }

   // Inserts a comma between every group of three digits.
   static String formatThousands(String text) {
      int length = text.length();
      // The commas go between groups of three, so 6 digits give 1 comma and 7 give 2. An empty
      // string gives -1, so the loop does nothing.
      int commas = length % 3 == 0 ? length / 3 - 1 : length / 3;
      StringBuffer buffer = new StringBuffer(text);
      for(int i = 0; i < commas; ++i) {
         // The inserts run from the right end, so earlier insert positions are not shifted. For
         // example, "1234567" gets commas at positions 4 and 1, giving "1,234,567".
         buffer.insert(length - (i + 1) * 3, ',');
      }

      return buffer.toString();
   }

   public static void loadLanguage() {
      loadRecord();
      loadStrings(getLanguageName(languageIndex), 0);
   }

   public static void startExit(int type, int length, int speed, int delay) {
      // A request is ignored while an exit is already running, so the first caller's parameters
      // stay in force.
      if(!exitActive) {
         exitTimer = 0;
         MathUtil.resetKeys();
         exitActive = true;
         exitType = type;
         exitLength = length;
         exitSpeed = speed;
         exitDelay = delay;
      }
   }

   static void allocCellData(int layer, int column, int[] items) {
      int length = items.length;
      // Only a normal and a selected slot are kept per item, so 3 items give 6 entries.
      int frameCount = items.length + length;
      cellSprites = new Sprite2[length];
      cellData = new short[frameCount][];
   }

   static void ensureFrames(int setIndex, boolean usePack) {
      // Frames already loaded are reused. The pack is opened only around a fresh load when asked.
      if(frameMapA[setIndex] != null) {
         reuseFrames(setIndex);
      } else {
         if(usePack) {
            MathUtil.openPack("/20");
         }

         loadFrames(setIndex);
         if(usePack) {
            MathUtil.closePack();
         }
      }
   }

   public static void loadMapFrames(int layer, int[] items, int newMapId) {
      mapLoaded = true;
      mapId = newMapId;
      lastX = -1;
      lastY = -1;
      lastZ = -1;
      // Row 0 and row 1 are headers, and each cell then takes two rows: a frame row and a text
      // row. For example, 10 rows give 4 cells.
      int cellCount = (frameMapA[newMapId].length - 2) / 2;
      if(screenMode == 10 && !allCellsUnlocked) {
         cellCache = new int[cellCount - 1][];
      } else {
         cellCache = new int[cellCount][];
      }

      resetCells(false);

      for(int cell = 0; cell < cellCount; ++cell) {
         int row = cell * 2 + 2;
         // A shorter table or a null row ends the build early. The slots left over stay as
         // resetCells left them.
         if(row >= frameMapA[newMapId].length || frameMapA[newMapId][row] == null) {
            break;
         }

         short x = frameMapA[newMapId][row][2];
         short y = frameMapA[newMapId][row][3];
         short normalFrame = frameMapA[newMapId][row][6];
         short selectedFrame = frameMapA[newMapId][row][8];
         short altFrame = frameMapA[newMapId][row][6];
         short extraFrame = frameMapA[newMapId][row][7];
         short normalColor = frameMapA[newMapId][row + 1][8];
         short selectedColor = frameMapA[newMapId][row + 1][8];
         short altColor = frameMapA[newMapId][row + 1][15];
         short extraColor = frameMapA[newMapId][row + 1][8];
         int normalSlot = cellCount * 0 + cell;
         int normalTextSlot = cellCount * 4 + cell;
         short[] frame = buildCellFrame(newMapId, normalSlot, x, y, frameMapA[newMapId][row]);
         cellFrames[normalSlot] = frame;
         // cellCache is one entry shorter in mode 10 until all cells are unlocked. In that case
         // the last cell still gets frames but no bounds.
         if(cell < cellCache.length) {
            cellCache[cell] = computeBounds(frame);
         }

         short[] text = frameMapA[newMapId][row + 1];
         cellFrames[normalTextSlot] = text;
         int selectedSlot = cellCount * 1 + cell;
         // The frame and colour fields of the shared row are changed on purpose so that
         // buildCellFrame produces each variant. They are put back to normal at the end of each
         // cell, so frameMapA is unchanged afterwards.
         frameMapA[newMapId][row][6] = selectedFrame;
         frameMapA[newMapId][row + 1][8] = selectedColor;
         short[] selected = buildCellFrame(newMapId, selectedSlot, x, y, frameMapA[newMapId][row]);
         cellFrames[selectedSlot] = selected;
         // The text rows are copied because the colour field is changed again for the next
         // variant. The normal text at block 4 is the row itself and is not copied.
         short[] selectedText = copyFrame(frameMapA[newMapId][row + 1]);
         cellFrames[cellCount * 5 + cell] = selectedText;
         int altSlot = cellCount * 2 + cell;
         frameMapA[newMapId][row][6] = altFrame;
         frameMapA[newMapId][row + 1][8] = altColor;
         short[] alt = buildCellFrame(newMapId, altSlot, x, y, frameMapA[newMapId][row]);
         cellFrames[altSlot] = alt;
         short[] altText = copyFrame(frameMapA[newMapId][row + 1]);
         cellFrames[cellCount * 6 + cell] = altText;
         int extraSlot = cellCount * 3 + cell;
         frameMapA[newMapId][row][6] = extraFrame;
         frameMapA[newMapId][row + 1][8] = extraColor;
         short[] extra = buildCellFrame(newMapId, extraSlot, x, y, frameMapA[newMapId][row]);
         cellFrames[extraSlot] = extra;
         short[] extraText = copyFrame(frameMapA[newMapId][row + 1]);
         cellFrames[cellCount * 7 + cell] = extraText;
         frameMapA[newMapId][row][6] = normalFrame;
         frameMapA[newMapId][row + 1][8] = normalColor;
      }

   }
}
