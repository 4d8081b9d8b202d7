package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class GameScene extends MathUtil {
   static Actor leaderActor;
   static Actor followerActor;
   public static Overlay overlay;
   public static Actor escortActor;
   public static Actor allyActor;
   public static Actor rivalActor;
   public static int stageId;
   public static int prevState;
   public static int nextState;
   public static boolean fading;
   public static int turnCount;
   public static int currentSound;
   public static int sfxState;
   public static int lastMode;
   public static boolean pauseRequested;
   public static boolean shaking;
   public static Command[] menuItems;
   public static String currentText;
   public static int animPhase;
   public static long elapsedMs;
   public static int effectTimer;
   public static boolean needsRedraw;
   public static int dialogId;
   public static String dialogKey;
   public static int selectedIndex;
   public static int dialogWidth;
   public static int gridWidth;
   public static int gridHeight;
   public static int cellWidth;
   public static int cellHeight;
   public static int pendingTransition;
   public static int comboCount;
   public static boolean choiceAccepted;
   public static boolean choiceShown;
   public static int[] levelCells;
   public static int dialogActive;
   public static Sprite backBuffer;
   public static boolean paused;
   public static boolean dialogOpen;
   public static int[] cameraOffsets;
   private static byte[] mapCells;
   public static byte[][][] frameTable;
   public static short[] frameOffsets;
   static Sprite introSprite;
   static Sprite hintSprite;
   static Sprite titleSprite;
   public static int choiceIndex;
   public static Sprite[] qteSprites;
   public static int qteType;
   public static int qteProgress;
   public static int qteX;
   public static int qteY;
   static PlayerCharacter player;
   static Actor focusActor;
   static Actor bgSprite;
   static Actor spawnActor;
   static Actor triggerActor;
   static Actor arrowObject;
   static Actor switchActor;
   public static Actor bossSprite;
   static Actor cursorSprite;
   static byte[][] primaryGroups = new byte[0][];
   static byte[][] secondaryGroups = new byte[0][];
   static byte[][] rangeGroups = {{21, 40}};
   static byte[] defaultSeq = {24};
   public static int currentLanguage = -1;
   static int[] tempRect = new int[4];
   public static boolean firstFrame = true;
   public static int stepCount = 0;
   public static int waveCount = 0;
   public static int selectedSlot = -1;
   public static int hoveredSlot = -1;
   public static boolean modalState = false;
   public static int[] itemFlags = new int[20];
   public static int lastSelection = -1;
   public static boolean optionToggle = false;
   public static boolean hintToggle = false;
   public static int subState = 0;
   public static final int[] rowSeqA = {65, 63, 44, 64, 50, 51};
   public static int[] rowSeqB = {65, 63, 44, 64, 50, 51, 104};
   public static final int[] menuIdsMain = {66, 67, 50, 51, 43, 55};
   public static final int[] menuIdsPause = {12, 13};
   public static final int[] bossActionIds = {37, 38, 39};
   public static final int[] bonusTiles = {6, 7};
   public static final int[] enemyActionIds = {10, 57, 36, 56, 53, 108};
   public static final int[] playerActionIds = {10, 11, 57, 36, 56, 53, 51};
   public static final int[] menuIdsConfirm = {10, 57};
   public static final int[] menuIdsLevels = {25, 26, 27, 28, 29, 30, 31, 32, 33, 34};
   public static boolean introDone = true;
   public static int[][] scrollPositions;
   public static int[][] cursorPositions;
   public static int cameraX;
   public static int cameraY;
   public static boolean targetingDisabled;
   public static boolean levelStarted;
   public static boolean resumeFlag;
   public static int[] cameraBoundsMin;
   public static int[] cameraBoundsMax;
   public static int fixedActorCount;
   public static Actor[] fixedActors;
   public static int pendingEvents;
   public static int processedEvents;
   public static int activeEffects;
   public static Actor[] effectPool;
   public static int effectCount;
   public static Actor[] bulletPool;
   public static Sprite pendingSprite;
   public static int blockCount;
   public static int eventCount;
   public static int lastIndex;
   public static int[] qteKeys;
   public static boolean qteActive;
   public static int qteStep;
   public static int[] qteOffsets;
   public static int dragSource;
   public static boolean dragActive;
   public static int dragTarget;
   public static int swapSource;
   public static boolean swapActive;
   public static int swapTarget;
   static short[][][] layerTilesA;
   static short[][][] layerTilesB;
   static short[][] cellSprites;
   static int[][] cellIndexes;
   static short[][] cellSeqs;
   static short[][] cellSeqsB;
   static Sprite[] cellActors;
   static int cursorCell;
   static int levelIndex;
   static int levelSub;
   static int lastCellA;
   static int lastCellB;
   static int lastCellC;
   static boolean levelLoaded;

   // Splits the packed frame data into one block per frame; each block is followed
   // by the size of its header as two little-endian bytes.
   public static void loadFrames(byte[] data) {
      short groupCount = (short) data[0];
      frameTable = new byte[groupCount][][];
      frameOffsets = new short[groupCount];
      int pos = 0 + 1;
      for (int group = 0; group < groupCount; group++) {
         // The offset is read low byte first. Both bytes are masked with 0xff so that sign
         // extension cannot corrupt the high bits.
         frameOffsets[group] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
         pos += 2;
         byte frameCount = data[pos];
         frameTable[group] = new byte[frameCount][];
         int[] headerSizes = new int[frameCount];
         pos = pos + 1 + 2;
         int frame = 0;
         while (frame < frameCount) {
            // A frame starts with a kind byte and one more byte. Kinds 2 and 3 carry two extra
            // header bytes before the entry count.
            byte kind = data[pos];
            int bodyStart = pos + 1 + 1;
            switch (kind) {
               case 2:
                  bodyStart += 2;
                  break;
               case 3:
                  bodyStart += 2;
                  break;
               default:
                  break;
            }
            // The entry count is also little-endian. The bytes up to and including it form the
            // header whose size is appended after the frame.
            short entryCount = (short) ((data[bodyStart] & 0xff) + ((data[bodyStart + 1] & 0xff) << 8));
            bodyStart += 2;
            int cursor = bodyStart;
            for (int entry = 0; entry < entryCount; entry++) {
               // Each entry begins with two bytes that the parser skips, followed by a one-byte
               // operation count.
               cursor += 2;
               byte opCount = data[cursor];
               cursor++;
               for (int op = 0; op < opCount; op++) {
                  int next = cursor + 1;
                  byte opcode = data[cursor];
                  // Opcodes of 100 and above get their operand length from mapByteCode. Lower
                  // opcodes use the fixed sizes in the switch below.
                  if (opcode >= 100) {
                     cursor = mapByteCode(opcode) + next;
                  } else {
                     switch (opcode) {
                        case 11:
                        case 12:
                        case 21:
                        case 31:
                        case 41:
                           cursor = next + 2 + 2;
                           break;
                        case 22:
                        case 32:
                        case 42:
                           cursor = next + 1;
                           break;
                        case 23:
                        case 24:
                        case 25:
                        case 43:
                        case 44:
                           cursor = next + 4;
                           break;
                        case 34:
                        case 35:
                        case 36:
                           // Opcodes 34, 35 and 36 take 2, 4 and 6 operand bytes plus 2 more. For
                           // example, opcode 35 gives (1 + 1) << 1 = 4, and 4 + 2 = 6 bytes after
                           // the opcode.
                           cursor = ((opcode - 34) % 3 + 1 << 1) + 2 + next;
                           break;
                        case 37:
                        case 38:
                        case 39:
                           // Opcodes 37, 38 and 39 take 8, 2 and 4 bytes. For example, opcode 37
                           // gives (3 % 3 + 1) << 1 = 2, because (37 - 34) % 3 is 0.
                           cursor = ((opcode - 34) % 3 + 1 << 1) + next;
                           break;
                        default:
                           cursor = next;
                           break;
                     }
                  }
               }
            }
            int length = cursor - pos;
            // Two extra bytes are reserved so the header size can be stored after the frame body.
            frameTable[group][frame] = new byte[length + 2];
            headerSizes[frame] = bodyStart - pos;
            System.arraycopy(data, pos, frameTable[group][frame], 0, length);
            // The header size is stored little-endian in the last two bytes, low byte first. A
            // 5-byte header, for example, becomes 05 00.
            frameTable[group][frame][length] = (byte) (headerSizes[frame] & 0xff);
            frameTable[group][frame][length + 1] = (byte) (headerSizes[frame] >> 8 & 0xff);
            frame++;
            // The next frame starts exactly where this frame's operations ended, so the operand
            // sizes above must match the data exactly.
            pos = cursor;
         }
      }
   }

   static void drawRing(int[] cells, int level, int sub, int selected, int count, int start, int visible) {
      for (int step = 0; step < count; step++) {
         int slot = (start + step) % count;
         int frameIndex;
         int iconIndex;
         if (selected == slot) {
            // While a backward transition is running, the selected slot alternates between the
            // normal and highlight frames every 50 ms. Otherwise it always shows the highlight
            // frame.
            frameIndex = animPhase == -1 ? elapsedMs / 50L % 2L != 0L ? count * 0 + slot : count * 1 + slot : count * 1 + slot;
            // The sequence table is split into bands of count entries: band 0 holds normal frames,
            // band 1 highlight frames, band 4 normal icons and band 5 highlight icons. For
            // example, with count 2, slot 1's highlight icon is at index 11.
            iconIndex = count * 5 + slot;
         } else {
            frameIndex = count * 0 + slot;
            iconIndex = count * 4 + slot;
         }
         drawCellFrame(level, cellSeqs[frameIndex], 0, 0);
         // The cell under the cursor gets its frame but no icon. The top four bits of the cell
         // value are masked off before the icon is drawn.
         if (cursorCell != slot) {
            drawCellIcon(cells[slot] & 0xfffffff, level, cellSeqs[iconIndex], 0, 0);
         }
      }
   }

   /**
    * The bounds can be passed in either order, and both ends are inclusive.
    */
   public static boolean inRange(int value, int bound1, int bound2) {
      boolean result = false;
      if (bound1 < bound2) {
         if (value >= bound1 && value <= bound2) {
            result = true;
         }
      } else if (value >= bound2 && value <= bound1) {
         result = true;
      }

      return result;
   }

   static boolean isTargetable(Actor actor) {
      return targetingDisabled ? false : actor.type == 100 || actor.type == 101 || actor.type == 103 || actor.type == 105;
   }

   static boolean isBefore(Actor first, Actor second) {
      return first.getDepth() < second.getDepth() ? true : first.getDepth() == second.getDepth() && first.y < second.y;
   }

   public static boolean updateTransition(boolean applyPending) {
      // A pending transition forces the animation to run backward, even if it was running forward.
      if (pendingTransition != 0 && animPhase != -1) {
         animPhase = -1;
      }

      // A positive phase counts elapsedMs up to 300, and a negative phase counts it down to 0. The
      // method returns true only on the frame where the animation finishes.
      if (animPhase > 0) {
         elapsedMs += (long) MathUtil.frameTime;
         needsRedraw = true;
         if (elapsedMs > 300L) {
            elapsedMs = 300L;
            animPhase = 0;
            return true;
         }
      } else if (animPhase < 0) {
         elapsedMs -= (long) MathUtil.frameTime;
         needsRedraw = true;
         if (elapsedMs <= 0L) {
            elapsedMs = 0L;
            animPhase = 0;
            if (applyPending) {
               if (pendingTransition == 4) {
                  // When returning to mode 15 with a combo count of 10, the count is raised to 15
                  // and state 4 is entered instead of the saved mode.
                  if (lastMode == 15 && comboCount == 10) {
                     comboCount = 15;
                     setState(4);
                  } else {
                     setState(lastMode);
                  }
               } else if (pendingTransition == 1) {
                  setState(4);
               } else if (pendingTransition == 2) {
                  choiceAccepted = true;
                  animPhase = 1;
                  dialogOpen = false;
               } else if (pendingTransition == 3) {
                  choiceAccepted = false;
                  animPhase = 1;
                  dialogOpen = false;
               }
            }

            pendingTransition = 0;
            return true;
         }
      }

      return false;
   }

   public static boolean isEmptyRect(int[] rect) {
      return rect[0] == 0 && rect[1] == 0 && rect[2] == 0 && rect[3] == 0;
   }

   public static boolean rectsOverlap(int[] rect, int[] other) {
      // An all-zero rectangle never overlaps anything. Otherwise the test is strict on both axes,
      // so rectangles that only touch at an edge do not overlap.
      return rect[0] == 0 && rect[2] == 0 && rect[1] == 0 && rect[3] == 0 ? false
            : other[0] == 0 && other[2] == 0 && other[1] == 0 && other[3] == 0 ? false
            : rect[0] < other[2] && rect[2] > other[0] && rect[1] < other[3] && rect[3] > other[1];
   }

   static short[] copyShorts(short[] source) {
      short[] copy = new short[source.length];
      System.arraycopy(source, 0, copy, 0, source.length);
      return copy;
   }

   public static void openInfoScreen() {
      resetTimers();
      setState(19);
      resetSelection(-1, -1, false);
   }

   public static void openChoiceScreen() {
      resetTimers();
      if (choiceIndex < 0 || choiceIndex >= 2) {
         choiceIndex = 0;
      }
      setState(20);
      resetSelection(-1, -1, false);
   }

   public static int getQteProgress() {
      return qteProgress;
   }

   // Returns 1 when the quick-time event succeeds, 2 when it fails, 0 while it runs.
   public static int updateQte() {
      switch (qteType) {
         case 1:
            // Type 1 is a key sequence. Any press is checked against the key expected at the
            // current step. A wrong key starts the failure animation (animation key + 102) on that
            // step's sprite instead of advancing.
            if (wasKeyPressed(32767)) {
               if (isKeyPressed(1 << qteKeys[qteStep])) {
                  qteStep++;
                  if (qteStep >= qteSprites.length) {
                     qteActive = false;
                     return 1;
                  }
                  break;
               }
               if (qteSprites != null && qteSprites[qteStep] != null) {
                  qteSprites[qteStep].setAnimation(qteKeys[qteStep] + 102, 1);
               }
            }
            break;
         case 2:
            qteX = toScreenX(player.x);
            qteY = toScreenY(player.y) + player.offsetY;
            if (isKeyPressed(32)) {
               // Type 2 is button mashing. Each press adds 25 and each frame without a press
               // subtracts 2, with the value held between 0 and 100. Four presses are enough to
               // succeed.
               qteProgress += 25;
               playSound(15);
            } else {
               qteProgress -= 2;
            }
            if (qteProgress < 0) {
               qteProgress = 0;
            }
            if (qteProgress >= 100) {
               qteProgress = 100;
               return 1;
            }
            break;
         case 3:
            qteX = toScreenX(player.x);
            qteY = toScreenY(player.y) + player.offsetY;
            if (wasKeyPressed(32767)) {
               playSound(15);
               // Type 3 is a single press. The first key pressed decides the result at once.
               return isKeyPressed(qteKeys[0]) ? 1 : 2;
            }
            break;
         default:
            break;
      }
      // The event fails as soon as any sprite has finished a failure animation, meaning an
      // animation numbered 102 or higher.
      int index = 0;
      int result;
      while (true) {
         if (index >= qteSprites.length) {
            result = 0;
            break;
         }
         if (qteSprites != null && qteSprites[index] != null && qteSprites[index].getAnimation() >= 102 && qteSprites[index].isAnimationDone()) {
            qteActive = false;
            result = 2;
            break;
         }
         index++;
      }
      return result;
   }

   public static boolean isQteDone() {
      return !qteActive;
   }

   public static void resetQte() {
      qteSprites = null;
      qteActive = false;
      qteStep = 0;
   }

   public static void drawQte() {
      if (qteActive) {
         switch (qteType) {
            case 1:
               for (int index = 0; index < qteSprites.length; index++) {
                  // Steps that are already completed are no longer drawn. Only the current step
                  // and the later ones stay visible.
                  if (qteStep <= index) {
                     qteSprites[index].update(MathUtil.frameTime);
                     qteSprites[index].setPosition(qteX + qteOffsets[index], qteY);
                     qteSprites[index].draw();
                  }
               }
               break;
            case 2:
               qteSprites[0].update(MathUtil.frameTime);
               qteSprites[0].setPosition(qteX, qteY - 75);
               qteSprites[0].draw();
               MathUtil.graphics.setColor(0);
               MathUtil.fillRect(MathUtil.graphics, qteX - 13, qteY - 76, 27, 6);
               MathUtil.graphics.setColor(16777215);
               MathUtil.fillRect(MathUtil.graphics, qteX - 12, qteY - 75, 25, 4);
               MathUtil.graphics.setColor(16711680);
               // The red fill scales progress from 0–100 to the 25-pixel bar. For example,
               // progress 60 fills 15 pixels.
               MathUtil.fillRect(MathUtil.graphics, qteX - 12, qteY - 75, qteProgress * 25 / 100, 4);
               break;
            case 3:
               qteSprites[0].update(MathUtil.frameTime);
               qteSprites[0].setPosition(qteX - 12, qteY - 75);
               qteSprites[0].draw();
               break;
            default:
               break;
         }
      }
   }

   public static void activateSwitch() {
      if (switchActor != null) {
         switchActor.addFlags(48);
         switchActor.state = 1;
         switchActor.setAnimation(0, 1);
         playSound(11);
      }
   }

   public static boolean isSwitchIdle() {
      return switchActor != null && switchActor.state == 0;
   }

   public static void cancelDrag() {
      dragActive = false;
      dragSource = -1;
      dragTarget = -1;
   }

   public static void cancelSwap() {
      swapActive = false;
      swapSource = -1;
      swapTarget = -1;
   }

   public static void resetTimers() {
      SoundManager.stopAllChannels();
   }

   public static void showHud() {
      stopSfx(1);
   }

   public static void hideHud() {
      stopSfx(0);
   }

   static void initTables() {
      layerTilesA = new short[33][][];
      layerTilesB = new short[33][][];

      for (int index = 0; index < 33; ++index) {
         layerTilesA[index] = (short[][]) null;
         layerTilesB[index] = (short[][]) null;
      }

      cellSprites = (short[][]) null;
      cellSeqs = (short[][]) null;
      cellSeqsB = (short[][]) null;
      cellActors = null;
      levelLoaded = false;
   }

   static int getCellCount() {
      return 8;
   }

   static int getRowCount() {
      return 5;
   }

   static boolean isLoaded() {
      return levelLoaded;
   }

   static void updateLayout() {
      computeLayout(levelIndex, levelSub, itemFlags);
   }

   static void layoutBoth() {
      if (isLoaded()) {
         layoutSimple(itemFlags, levelIndex, gridWidth, cellWidth);
      } else {
         layoutGrid(itemFlags, levelIndex, levelSub, gridWidth, cellWidth, gridHeight, cellHeight);
      }

   }

   static void drawOverlay() {
      drawRing(levelCells, levelIndex, levelSub, selectedIndex, 2, 0, 2);
   }

   static void drawFrames() {
      drawRow(itemFlags, levelIndex, levelSub, gridWidth, cellWidth, gridHeight, cellHeight);
   }

   static int readFrameHeader(byte[] data, int offset, short[] header) {
      offset = readPackedShorts(data, offset, header);
      header[5] = MathUtil.readShort(data, offset);
      offset += 2;
      header[6] = MathUtil.readShort(data, offset);
      offset += 2;
      header[7] = (short) (MathUtil.readByte(data, offset) & 255);
      ++offset;
      header[8] = (short) (MathUtil.readByte(data, offset) & 255);
      ++offset;
      header[9] = (short) (MathUtil.readByte(data, offset) & 255);
      ++offset;
      header[10] = (short) (MathUtil.readByte(data, offset) & 255);
      ++offset;
      header[11] = (short) (MathUtil.readByte(data, offset) & 255);
      ++offset;
      header[12] = (short) (MathUtil.readByte(data, offset) & 255);
      ++offset;
      return offset;
   }

   public static void saveRecord() {
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore("/RECORD_LANG", true);
         ByteArrayOutputStream stream = new ByteArrayOutputStream(7);
         new DataOutputStream(stream).writeInt(currentLanguage);
         byte[] data = stream.toByteArray();
         // The language is stored as a single int in record 1. The record is added on the first
         // save and overwritten on later saves.
         if (store.getNumRecords() == 0) {
            new StringBuffer().append("add new record id = ").append(store.addRecord(data, 0, data.length)).toString();
         } else {
            store.setRecord(1, data, 0, data.length);
         }
      } catch (Exception e) {
         new StringBuffer().append("Error: ").append(e).toString();
      }

      try {
         store.closeRecordStore();
      } catch (Exception e) {}

   }

   public static void setState(int state) {
      resetShake();
      // Moving from state 11 to state 15 sets resumeFlag. States 11, 12 and 14 are the only modal
      // states.
      if (prevState == 11 && state == 15) {
         resumeFlag = true;
      }

      nextState = state;
      fading = true;
      subState = 0;
      if (state != 11 && state != 12 && state != 14) {
         modalState = false;
      } else {
         modalState = true;
      }

   }

   public static void setCellValue(int value, int x, int y) {
      // Coordinates outside the grid size held in cameraOffsets are ignored. The value is stored
      // minus one, so a value of 1 becomes byte 0.
      if (x >= 0 && x < cameraOffsets[0] && y >= 0 && y < cameraOffsets[1]) {
         mapCells[cameraOffsets[0] * y + x] = (byte) (value - 1);
      }

   }

   static void drawLayer(int level, int index, int x, int y) {
      if (layerTilesA[level][index] != null) {
         drawTileEntry(level, layerTilesA[level][index], x, y);
      }
   }

   static void allocateTables(int mode, int columns, int[] cells) {
      int spriteCount = cells.length * 4;
      int entryCount = cells.length * 4 + spriteCount;
      cellActors = new Sprite[spriteCount];
      cellSprites = new short[entryCount][];
   }

   public static void setupLevel(int mode, int[] cells, int level) {
      levelLoaded = true;
      levelIndex = level;
      lastCellA = -1;
      lastCellB = -1;
      lastCellC = -1;
      levelCells = cells;
      // A level's tile list starts with two entries and then holds pairs of frame data and icon
      // data, one pair per cell. For example, 10 entries give 4 cells.
      int cellCount = (layerTilesA[level].length - 2) / 2;
      cellIndexes = new int[cellCount][];
      updateLayout();

      for (int cell = 0; cell < cellCount; ++cell) {
         int entry = cell * 2 + 2;
         if (entry >= layerTilesA[level].length || layerTilesA[level][entry] == null) {
            break;
         }

         short x = layerTilesA[level][entry][2];
         short y = layerTilesA[level][entry][3];
         short normalStyle = layerTilesA[level][entry][6];
         short highlightStyle = layerTilesA[level][entry][8];
         int normalIndex = cellCount * 0 + cell;
         short[] normalSeq = buildCellSequence(level, normalIndex, x, y, layerTilesA[level][entry]);
         cellSeqs[normalIndex] = normalSeq;
         cellIndexes[cell] = computeCellBounds(normalSeq);
         short[] normalIcon = layerTilesA[level][entry + 1];
         cellSeqs[cellCount * 4 + cell] = normalIcon;
         int highlightIndex = cellCount * 1 + cell;
         // Style field 6 is replaced with the highlight style only while the highlight sequence is
         // built, then set back. If the restore is skipped, the level data stays highlighted.
         layerTilesA[level][entry][6] = highlightStyle;
         short[] highlightSeq = buildCellSequence(level, highlightIndex, x, y, layerTilesA[level][entry]);
         cellSeqs[highlightIndex] = highlightSeq;
         short[] highlightIcon = layerTilesA[level][entry + 1];
         cellSeqs[cellCount * 5 + cell] = highlightIcon;
         layerTilesA[level][entry][6] = normalStyle;
      }

   }

   static void drawSprite(int layer, short[] rect, int offsetX, int offsetY) {
      int x = rect[2] + offsetX;
      int y = rect[3] + offsetY;
      short width = rect[5];
      short height = rect[6];
      int red = rect[8] & 255;
      int green = rect[9] & 255;
      int blue = rect[10] & 255;
      int alpha = rect[7] & 255;
      // The colour is packed as ARGB. Alpha 0 draws nothing, alpha 255 uses the solid fill, and
      // any other alpha uses the blended fill.
      int color = red << 16 | alpha << 24 | green << 8 | blue;
      if (alpha != 0) {
         if (alpha == 255) {
            MathUtil.setSolidColor(color);
            MathUtil.fillSolidRect(x, y, width, height);
         } else {
            MathUtil.setAlphaColor(color);
            MathUtil.fillAlphaRect(MathUtil.graphics, x, y, width, height);
         }
      }

   }

   public static void drawFade(Graphics g) {
      if (cameraY > 0) {
         // cameraX holds the RGB fade colour and cameraY holds the fade alpha. Nothing is drawn
         // while the alpha is 0.
         MathUtil.setAlphaColor(cameraX | cameraY << 24);
         MathUtil.fillAlphaRect(g, 0, 0, 480, 320);
      }

   }

   public static void setMessage(String key) {
      dialogActive = 0;
      dialogId = -1;
      dialogKey = key;
      currentText = menuItems[7].wrapText(dialogKey, 430);
      menuItems[7].setText(currentText);
      Command font = menuItems[7];
      dialogWidth = Command.getTextWidth();
      needsRedraw = true;
   }

   static void resetAll(boolean restore) {
      backBuffer = null;
      introSprite = null;
      firstFrame = true;
      paused = false;
      introDone = true;
      processedEvents = 0;
      pendingEvents = 0;
      focusActor = null;
      player = null;
      bgSprite = null;
      arrowObject = null;
      triggerActor = null;
      spawnActor = null;
      cursorSprite = null;
      bossSprite = null;
      leaderActor = null;
      followerActor = null;
      allyActor = null;
      rivalActor = null;
      escortActor = null;
      pendingSprite = null;
      switchActor = null;
      activeEffects = 0;
      hintSprite = null;
      titleSprite = null;
      blockCount = 0;
      eventCount = 0;
      // This resets the fade to white with zero alpha, so drawFade stays inactive.
      cameraX = 16777215;
      cameraY = 0;
      if (overlay != null) {
         overlay.free();
         overlay.release();
         overlay = null;
      }

      stepCount = 0;
      waveCount = 0;
      Actor.raceTime = 0;
      blockCount = 0;
      clearEffects();

      if (effectPool != null) {
         // The pools are cleared using fixed sizes of 300, 600 and 100, so each pool must be
         // allocated with at least that many slots.
         for (int index = 0; index < 300; ++index) {
            if (effectPool[index] != null) {
               effectPool[index] = null;
            }
         }
      }

      effectCount = 0;
      if (bulletPool != null) {
         for (int index = 0; index < 600; ++index) {
            if (bulletPool[index] != null) {
               bulletPool[index] = null;
            }
         }
      }

      fixedActorCount = 0;
      if (fixedActors != null) {
         for (int index = 0; index < 100; ++index) {
            if (fixedActors[index] != null) {
               fixedActors[index] = null;
            }
         }
      }

      setOrigin(0, 0);
      selectedSlot = -1;
      hoveredSlot = -1;
      lastIndex = -1;
      Actor.frameCounter = 0;
      if (restore) {
         restoreDefaults();
      }

      resetCooldown();
      resetQte();
      Actor.clearCommandQueue();
      MathUtil.resetState();
   }

   static void drawRow(int[] cells, int level, int sub, int selected, int count, int start, int visible) {
      // The selected slot is drawn in the first pass, the others in the second.
      for (int pass = 0; pass < 2; pass++) {
         for (int row = 0; row < MathUtil.minOf(count, visible); row++) {
            int slot = (start + row) % count;
            int spacing = 20 + 20;
            int scrollY = -(start * 40);
            // The first pass draws every slot except the selected one, and the second pass draws
            // only the selected slot, so the selected slot is drawn on top.
            if ((selected == slot || pass != 0) && (selected != slot || pass != 1)) {
               int frameIndex;
               int iconIndex;
               if (selected == slot) {
                  // While the backward transition runs, the selected slot blinks between band 0
                  // and band 3. Transition 2 blinks only when the dialog id is not 18.
                  if (animPhase == -1 && pendingTransition != 2 || animPhase == -1 && pendingTransition == 2 && dialogId != 18) {
                     frameIndex = elapsedMs / 50L % 2L != 0L ? count * 0 + slot : count * 3 + slot;
                     iconIndex = count * 7 + slot;
                  } else {
                     frameIndex = count * 1 + slot;
                     iconIndex = count * 5 + slot;
                  }
                  cursorPositions[0][0] = cellSprites[frameIndex][2];
                  cursorPositions[0][1] = cellSprites[frameIndex][3];
                  cursorPositions[1][0] = cellSprites[iconIndex][2];
                  cursorPositions[1][1] = cellSprites[iconIndex][3];
               } else if ((cells[slot] & 0x80000000) == Integer.MIN_VALUE) {
                  frameIndex = count * 2 + slot;
                  iconIndex = count * 6 + slot;
               } else {
                  frameIndex = count * 0 + slot;
                  iconIndex = count * 4 + slot;
               }
               int offsetX = scrollPositions[row + 2][0] >> 8;
               int offsetY = scrollPositions[row + 2][1] >> 8;
               // In state 6, both the scroll offset and the per-row offset are dropped.
               if (prevState == 6) {
                  scrollY = 0;
                  offsetX = 0;
                  offsetY = 0;
               }
               drawCellFrame(level, cellSprites[frameIndex], offsetX + 0, scrollY + offsetY);
               if (cursorCell != slot) {
                  drawCellIcon(cells[slot] & 0xfffffff, level, cellSprites[iconIndex], offsetX, offsetY + scrollY);
               }
            }
         }
      }

   }

   public static boolean matchesFlag(byte value) {
      return containsByte(defaultSeq, value);
   }

   static boolean isSpecialTarget(Actor actor) {
      return actor.type == 100 && (actor.params[0] == 6 || actor.isDisabled()) && (actor.flags & 0x10) == 0 ? true
            : actor.type == 9 && actor.params[7] == 4 && rectsIntersect(actor.bounds, cameraBoundsMax) ? true
            : (actor.flags & 0x10) == 0 && (actor.flags & 0x8000) == 0 && !isTargetable(actor) ? (actor.flags & 8) != 0 || rectsIntersect(actor.bounds, cameraBoundsMin) : false;
   }

   public static boolean contains(int[] inner, int[] outer) {
      return inner[0] >= outer[0] && inner[1] >= outer[1] && inner[2] <= outer[2] && inner[3] <= outer[3];
   }

   public static int findEmptyCell(int row, int start, int step) {
      // The search walks from start in steps of step until it finds a solid tile, then returns
      // that distance. It returns 0 if the row is out of range or the walk leaves the grid.
      int pos = start + step;
      int result;
      while (!Actor.isSolidType(getTileLevel(row, pos))) {
         if (start < 0 || start >= cameraOffsets[1]) {
            result = 0;
            return result;
         }
         pos += step;
         if (pos < 0 || pos >= cameraOffsets[0]) {
            result = 0;
            return result;
         }
      }

      result = pos - start;
      return result;
   }
}
