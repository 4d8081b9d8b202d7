package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

public final class GameScreen extends MathUtil {
  static Actor focusObject;
  static Actor bannerSprite;
  public static TextBubble dialog;
  public static Actor shadowSprite;
  public static Actor bannerSprite2;
  public static Actor iconSprite;
  public static int currentState;
  public static int baseScore;
  public static int selectedRow;
  public static int animFrame;
  public static boolean hasSaveSlot;
  public static int itemIndex;
  public static int cursorIndex;
  public static SpriteSheet[] mapLayers;
  public static SpriteSheet[] actorPool;
  public static int lastMenuId;
  public static boolean isPaused2;
  public static int index;
  public static int maxPageIndex;
  public static int pageRows;
  public static boolean inputLocked;
  public static Sprite2 backgroundImage;
  public static boolean fading;
  public static int gameMode;
  public static int cameraX, cameraY;
  public static int[] mapSize;
  private static byte[] gridData;
  static int[] messageInfo;

  static Sprite2 menuImage;
  static Sprite2 panelImage;
  static Sprite2 introImage;
  public static Sprite2[] actors2;
  public static int layoutType;
  public static int layoutDelay;
  public static int anchorX;
  public static int anchorY;
  static int animClock;

  public static Sprite2 keyboardImage;
  static Hero player;
  static Actor bufferSprite;
  static Actor exitSprite;
  static Actor glowSprite;
  static Actor lastSprite;
  static Actor borderSprite;
  static Actor hoverUnit;
  public static Actor buttonSprite;
  static Actor markerSprite;

  static byte[][] noRows = new byte[0][];
  static byte[][] emptyRows = { { 1, 30 }, { 2, 30 } };
  static byte[][] initialSpawns = { { 0, 60 }, { 4, 5 }, { 6, 5 }, { 39, 30 }, { 41, 30 }, { 18, 5 }, { 35, 30 }, { 27, 10 }, { 16, 50 }, { 19, 50 },
      { 20, 40 } };
  static byte[] nameOffsets = {}, codeList = { 30, 21 };
  public static int languageIndex = -1;
  static boolean useSmallMenus = true;
  public static boolean autoZoom = true;
  public static int dataLoaded = 0;
  public static int effectLevel = 0;
  public static int[] recentScores = new int[5];
  public static int lastLevelIndex = -1;
  public static int lastHighlight = -1;
  public static boolean musicPlaying = false;
  public static boolean initialized2 = true;
  public static long startMillis = System.currentTimeMillis();

  public static String[] helpLines = null;
  public static int selectedItem = -1;

  public static boolean hasSaveData=false;
  public static int [] pageStartIndex=new int [11];
  public static int [] cooldowns=new int [20];
  
  public static final int[] softKeyCodes = { 65, 63, 44, 64, 50, 51 };

  
  public static boolean dirty=true;
  public static int bgColor;
  public static int bgAlpha;
  public static int[] tileColors;
  public static int currentLevel;
  static String messageText;
  public static int[] cameraBoundsMax;
  private static int queuedDelay;
  private static int paddingLeft;
  private static int paddingTop;
  public static int effectCount;
  public static Actor[] effectSprites2;
  public static boolean debugEnabled;
  public static int dialogState;
  public static int dialogIndex;

  private static int[] menuVisibility;

  public static int effectCount2;
  public static Actor[] effects;
  public static int specialCount;
  public static Actor[] extraSprites;
  
  public static Sprite2 overlayImage;
  public static boolean initialized3;
  private static final int[] shakeDelays;
  private static boolean parsingActive;
  private static int shakeLimit;
  private static int parseCount;
  private static int shakeCount;
  private static int[] sparkX;
  private static int[] sparkY;
  private static int[] sparkColors;
  private static boolean sparksReady;
  private static final int[] sparkPalette;
  public static int fadeAlpha;
  public static int fadeStep;
  public static int transitionMode;
  public static int transitionAlpha;
  static int[] pixelBuffer;
  static int[] savedScores;
  public static int[] iconIndices;
  public static boolean layoutPending;
  public static int currentIndex;
  static short[][][] frameMapA;
  static Sprite2[] animPlayers;
  static int mapId;
  static int screenOffset;

  /**
   * Draws one map record and does nothing unless its flag at index 10 is 1. Index 17 selects an
   * animation player, and -1 falls back to a static sheet frame.
   */
  static void drawAnimatedRecord(int tileId, short[] record, int drawX, int drawY) {
    if (record[10] == 1) {
      short setIndex = record[5];
      short frame = record[6];
      short playerIndex = record[17];
      short startTime = record[14];
      short moveX = record[15];
      short moveY = record[16];
      SpriteSheet sheet = mapLayers[Tables.spriteSetIds[setIndex]];
      if (sheet != null) {
        // The slide offset is applied in modes 0 and 2, and in any mode while animClock is 0.
        if (gameMode == 0 || gameMode == 2 || animClock == 0) {
          // step is remaining / 20. With animClock 0 and startTime 0, remaining is 400 and step is
          // 20.
          int remaining = 400 - animClock - startTime;
          // The back offset is -5% of the move. A moveX of 100 gives backX -5, and the record
          // rests there before settling.
          int backX = -(moveX * 5) / 100;
          int backY = -(moveY * 5) / 100;
          int step = remaining * 50 / 1000;
          // Positive steps count down toward arrival. total is always 210 (1+..+20), and done sums
          // every k >= step. At step 20 done is 20, so 190/210 of the move is still left. At step
          // 1 done is 210, so only the back offset remains.
          if (step >= 0) {
            // ease in over 20 steps
            int done = 0;
            int total = 0;
            for (int k = 1; k <= 20; k++) {
              total += k;
              if (k >= step) {
                done += k;
              }
            }
            drawX = (total - done) * moveX / total + backX + drawX;
            drawY = (total - done) * moveY / total + backY + drawY;
          } else {
            // settle back over 5 steps
            int done = 0;
            int total = 0;
            for (int k = 1; k <= 5; k++) {
              total += k;
              if (k >= -step) {
                done += k;
              }
            }
            drawX = backX * done / total + drawX;
            drawY = backY * done / total + drawY;
          }
        }
        // The sheet's palette is saved and put back after the draw. The sheet is shared, so a
        // per-record palette must not leak into later draws.
        int oldPalette = sheet.getPalette();
        if (record[9] == 1) {
          sheet.setPalette(record[8]);
        }
        // The player's own animation is used only while it is playing (>= 0). Otherwise the static
        // frame at index 6 is drawn.
        if (playerIndex >= 0 && animPlayers[playerIndex].getAnimation() >= 0) {
          animPlayers[playerIndex].setPosition(drawX + record[2], drawY + record[3]);
          animPlayers[playerIndex].paint();
        } else {
          sheet.paintFrame(MathUtil.screenGraphics, frame, record[2] + drawX, record[3] + drawY, 0);
        }
        sheet.setPalette(oldPalette);
      }
    }
  }

  public static void drawBackgroundTint(GameGraphics g) {
    if (bgAlpha > 0) {
      MathUtil.fillColor(bgColor | bgAlpha << 24);
      MathUtil.fillRectangle(g, 0, 0, 854, 480);
    }
  }

  public static void addEffect(Actor sprite) {
    // At most 299 entries are added. resetState clears 300 slots, so one slot is always free for
    // the shift done by insertEntry.
    if (effectCount2 < 299) {
      // A new effect is inserted before the first entry of the same group, which keeps each group
      // together. With no match it goes at the end.
      for (int i = 0; i < effectCount2; i++) {
        if (isSameGroup(sprite, effects[i])) {
          insertEntry(effects, sprite, i, effectCount2);
          effectCount2++;
          return;
        }
      }
      insertEntry(effects, sprite, effectCount2, effectCount2);
      effectCount2++;
      return;
    }
  }

  /**
   * Returns the screen to its empty state. The dialog is freed before its reference is dropped.
   * Level data is cleared only when resetScore is true.
   */
  static void resetState(boolean resetScore) {
    backgroundImage = null;
    introImage = null;
    clearBackground();
    initialized3 = true;
    autoZoom = true;
    fading = false;
    dirty = true;
    dialogIndex = 0;
    dialogState = 0;
    bufferSprite = null;
    restoreSprite();
    player = null;
    exitSprite = null;
    borderSprite = null;
    lastSprite = null;
    glowSprite = null;
    markerSprite = null;
    buttonSprite = null;
    focusObject = null;
    bannerSprite = null;
    bannerSprite2 = null;
    iconSprite = null;
    shadowSprite = null;
    overlayImage = null;
    hoverUnit = null;
    effectCount2 = 0;
    savedScores = null;
    pixelBuffer = null;
    menuImage = null;
    panelImage = null;
    fadeAlpha = 0;
    fadeStep = 0;
    bgColor = 16777215;
    bgAlpha = 0;
    if (dialog != null) {
      dialog.free();
      dialog.clearSprites();
      dialog = null;
    }
    dataLoaded = 0;
    effectLevel = 0;
    Actor.cooldown = 0;
    fadeAlpha = 0;
    resetRect();
    stopFadeOut();
    stopFadeIn();
    resetShake();
    if (effects != null) {
      for (int i = 0; i < 300; i++) {
        if (effects[i] != null) {
          effects[i] = null;
        }
      }
    }
    specialCount =  0;
    if (extraSprites != null) {
      for (int i = 0; i < 600; i++) {
        if (extraSprites[i] != null) {
          extraSprites[i] = null;
        }
      }
    }
    effectCount =  0;
    if (effectSprites2 != null) {
      for (int i = 0; i < 100; i++) {
        if (effectSprites2[i] != null) {
          effectSprites2[i] = null;
        }
      }
    }
    setScroll( 0, 0);
    lastLevelIndex =  -1;
    lastHighlight =  -1;
    Actor.effectTimer = 0;
    if (resetScore) {
      clearLevelData();
    }
    resetTimer();
    clearActors2();
    Actor.clearBuffer();
    MathUtil.finishFrame();
  }

  /**
   * The header fills indices 0 to 4. The returned offset points just past index 15, so the next
   * record can be read from there.
   */
  static int readImageRecord(byte[] data, int offset, short[] record) {
    int pos = readRecordHeader(data, offset, record);
    record[5] = MathUtil.readShort(data, pos);
    pos += 2;
    record[6] = MathUtil.readShort(data, pos);
    pos += 2;
    record[7] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[8] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[9] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[10] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[11] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[12] = MathUtil.readShort(data, pos);
    pos += 2;
    record[13] = MathUtil.readShort(data, pos);
    pos += 2;
    record[14] = MathUtil.readShort(data, pos);
    pos += 2;
    record[15] = (short) (MathUtil.readByte(data, pos) & 0xff);
    return pos + 1;
  }

  public static void reloadLevelData() {
    clearCounters2();
    loadLevelStrings(languageCodeAt(languageIndex), currentLevel + 1);
  }

  public static void applyDifficultyModifiers(int difficulty) {
    if (hasEventFlag(256) || hasEventFlag(512)) {
      spawnAt(200, -60);
      spawnAt(201, -50);
    } else if (hasEventFlag(2048)) {
      spawnAt(200, -60);
      spawnAt(202, 100);
    } else if (hasEventFlag(1024)) {
      spawnAt(200, -60);
      spawnAt(202, -70);
      spawnAt(203, -80);
    }
  }

  /**
   * Picks the saved start item for page i (0 when i < 0), resets it to 0 if it is past
   * maxPageIndex, and scrolls so the item is on screen. With 5 rows and item 7, cursorIndex
   * becomes 3.
   */
  public static void setPageRange(int i, int rowCount) {
    cursorIndex = 0;
    pageRows = rowCount;
    itemIndex = i < 0 ? 0 : pageStartIndex[i];
    if (itemIndex > maxPageIndex) {
      itemIndex = 0;
    }
    if (itemIndex > pageRows - 1) {
      cursorIndex = itemIndex - (pageRows - 1);
    }
  }

  /**
   * A count badge is drawn only for cells with a value above 0, and tileColors is indexed by that
   * value.
   */
  public static void drawCountBadge(int i, int cellX, int cellY) {
    int count = getTileValue((cameraX + cellX) / 40, (cameraY + cellY) / 40);
    if (count > 0) {
      MathUtil.screenGraphics.setColor(tileColors[count]);
      MathUtil.fillRect(MathUtil.screenGraphics, cellX, cellY + 1, 40, 40);
      MathUtil.screenGraphics.drawText(new StringBuffer().append("").append(count).toString(), cellX + 20, cellY + 20, 0);
    }
  }

  static void drawTileScript(int tileId, int animTimer, int drawX, int drawY) {
    if (frameMapA[tileId][animTimer] != null) {
      drawSpriteRecord(tileId, frameMapA[tileId][animTimer], drawX, drawY);
    }
  }

  /**
   * messageInfo[2] counts frames and reveals that many letters, ending with a random capital A..Z,
   * until it reaches messageInfo[1].
   */
  public static void drawScrollingText(GameGraphics g) {
    if (messageText != null) {
      messageInfo[2]++;
      String text;
      if (messageInfo[2] < messageInfo[1]) {
        // reveal the text one letter at a time, ending with a random letter
        text = new StringBuffer().append(messageText.substring(0, messageInfo[2])).append((char) (MathUtil.randomInt(0, 25) + 65)).toString();
      } else {
        text = messageText;
        // After the full text is shown, messageInfo[4] drops by 3 each frame as a 0..100 percent
        // alpha. The message is cleared once it would reach 3 or less. For example, 100 gives
        // alpha 255*97/100 = 247 on the first fading frame.
        messageInfo[4] -= 3;
        if (messageInfo[4] - 3 <= 0) {
          clearMessage();
        }
        mapLayers[6].setAlpha(0, messageInfo[4] * 255 / 100);
      }
      mapLayers[6].setPalette(0);
      mapLayers[6].drawTextLine(g, text, 20, 360, 20);
      // Layer 6 is shared, so its alpha goes back to opaque after drawing.
      mapLayers[6].setAlpha(0, 255);
    }
  }

  /**
   * Slot 4 of recentScores is cleared only when validation is true.
   */
  public static void clearCounters(boolean validation) {
    baseScore = 0;
    selectedRow = 0;
    recentScores[0] = 0;
    recentScores[1] = 0;
    recentScores[2] = 0;
    recentScores[3] = 0;
    if (validation) {
      recentScores[4] = 0;
    }
  }

  /**
   * Besides the listed kinds, any sprite sharing the group of the player's anchor blocks. This
   * needs player to be non-null.
   */
  static boolean isBlockingSprite(Actor sprite) {
    return sprite.kind == 0 || sprite.kind == 2 || sprite.kind == 200 || sprite.kind == 201 || sprite.kind == 202 || sprite.kind == 203 || (player.anchor != null && sprite.groupId == player.anchor.groupId);
  }

  /**
   * The +1 makes max inclusive, because randomInt's upper bound is treated as exclusive, as its
   * other calls with array lengths show.
   */
  public static int randomRange(int min, int max) {
    return MathUtil.randomInt(min, max + 1);
  }

  /**
   * max is tested first, so if min > max the result is max.
   */
  public static int clampInt(int inputNumber, int min, int max) {
    return inputNumber > max ? max : (inputNumber < min ? min : inputNumber);
  }

  /**
   * Sort order: blocking sprites 4, flag 32768 2, flag 32 1, flag 4 or inside the camera bounds
   * -16, and everything else 8.
   */
  static int spriteZOrder(Actor sprite) {
    return isBlockingSprite(sprite) ? 4 : ((sprite.flags & 32768) != 0 ? 2 : ((sprite.flags & 32) != 0 ? 1 : ((sprite.flags & 4) != 0 || isVisibleSprite(sprite) ? -16
        : 8)));
  }

  /**
   * Index 17 is set to -1 here. drawAnimatedRecord reads -1 as "no animation player" and uses the
   * sheet frame instead.
   */
  static int readAnimationRecord(byte[] data, int offset, short[] record) {
    int pos = readRecordHeader(data, offset, record);
    record[5] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[6] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[7] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[8] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[9] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[10] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[11] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[12] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[13] = MathUtil.readShort(data, pos);
    pos += 2;
    record[14] = MathUtil.readShort(data, pos);
    pos += 2;
    record[15] = MathUtil.readShort(data, pos);
    pos += 2;
    record[16] = MathUtil.readShort(data, pos);
    // no animation player attached yet
    record[17] = -1;
    // The +2 skips two bytes after the index 16 short that are not stored, and the other +2 covers
    // that short itself. Callers rely on this returned offset to find the next record.
    return pos + 2 + 2;
  }

  /**
   * Steps the index and wraps past 6 back to 0, then reloads text and refreshes the UI in that
   * order.
   */
  static void cycleLanguage() {
    languageIndex++;
    new StringBuffer().append("packname = .................... ").append(languageIndex).toString();
    if (languageIndex > 6) {
      languageIndex = 0;
    }
    reloadTextPack();
    refreshLanguageUi();
  }

  static void drawAnimatedTile(int tileId, int animTimer, int drawX, int drawY) {
    drawAnimatedRecord(tileId, frameMapA[tileId][animTimer], drawX, drawY);
  }

  public static boolean isLevelUnlocked(int i) {
    for (int n = 0; n < LevelRules.defaultRange.length; n++) {
      if (currentLevel == LevelRules.defaultRange[n][0] && i == LevelRules.defaultRange[n][1]) {
        return true;
      }
    }
    return false;
  }

  /**
   * This is an integer distance estimate: a+b minus 5/8 of the smaller value. For (3,4), min 3
   * gives 7-1-0+0 = 6, against a true value of 5.
   */
  public static int approxHypot(int a, int b) {
    if (a != 0 || b != 0) {
      if (a < 0) {
        a =  -a;
      }
      if (b < 0) {
        b =  -b;
      }
      int temp = (a > b ? b : a);
      return a + b - (temp >> 1) - (temp >> 2) + (temp >> 3);
    }
    return 0;
  }

  static int readMixedRecord(byte[] data, int offset, short[] record) {
    int pos = readRecordHeader(data, offset, record);
    record[5] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[6] = MathUtil.readShort(data, pos);
    pos += 2;
    record[7] = MathUtil.readShort(data, pos);
    pos += 2;
    record[8] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[9] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[10] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[11] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[12] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[13] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[14] = (short) (MathUtil.readByte(data, pos) & 0xff);
    return pos + 1;
  }

  /**
   * Maps the first two letters of the locale to indices 0..6, the same range cycleLanguage wraps
   * within. Unknown codes fall back to 0.
   */
  static void detectLanguage() {
    String locale = getLocale().substring(0, 2).toUpperCase();
    if (locale.compareTo("EN") == 0) {
      languageIndex = 0;
    } else if (locale.compareTo("FR") == 0) {
      languageIndex = 1;
    } else if (locale.compareTo("DE") == 0) {
      languageIndex = 2;
    } else if (locale.compareTo("ES") == 0) {
      languageIndex = 3;
    } else if (locale.compareTo("IT") == 0) {
      languageIndex = 4;
    } else if (locale.compareTo("BR") == 0) {
      languageIndex = 5;
    } else if (locale.compareTo("PT") == 0) {
      languageIndex = 6;
    } else {
      languageIndex = 0;
    }
  }

  /**
   * A widget is created once: only if the level does not exclude it, it is visible, an action slot
   * or an ignored key, and its slot is still empty.
   */
  public static void loadUiWidget(int i) {
    if (!isLevelUnlocked(i) && (menuVisibility[i] == 1 || isActionSlot(i) || isIgnoredKey(i)) && actorPool[i] == null) {
      actorPool[i] = new SpriteSheet();
      switch (i) {
      case 0:
        actorPool[i] = createSprite(i, 255, true, true);
        break;
      case 2:
        actorPool[i] = createSprite(i, 0,  false,  false);
        actorPool[i].setFrameOffset(0, 0);
        actorPool[i].setAlpha(0, 128);
        break;
      case 4:
        actorPool[i] = createPalettedSprite(i, 1, 2,  - 1,  true,  true,  false);
        break;
      case 6:
        actorPool[i] = createSprite(i, 3, true, true);
        break;
      case 7:
      case 8:
      case 11:
      case 14:
      case 31:
      case 32:
      case 33:
      case 34:
      case 37:
        actorPool[i] = createPalettedSprite(i, 1, 2,  - 1,  true,  true,  false);
        break;
      case 9:
        actorPool[i] = createSprite(i, 1, true, true);
        break;
      case 10:
      case 22:
      case 23:
      case 26:
      case 29:
      case 38:
      case 39:
      case 40:
      case 41:
      case 42:
        actorPool[i] = createPalettedSprite(i, 1, 4, 127, true, true, false);
        break;
      case 13:
        actorPool[i] = createSprite(i, 0,  false,  false);
        actorPool[i].setFrameOffset(0, 1);
        break;
      case 16:
        actorPool[i] = createPalettedSprite(i, 15, 2,  - 1,  true,  true,  false);
        if (!useSmallMenus) {
          clearMenuSelection(i);
        }
        break;
      case 19:
        actorPool[i] = createPalettedSprite(i, 15, 2,  - 1,  false,  false,  false);
        if (!useSmallMenus) {
          clearMenuSelection(i);
        }
        break;
      case 20:
        actorPool[i] = createSprite(i, 1, true, true);
        break;
      case 21:
        actorPool[i] = createSprite(i, 1, true, true);
        recolorLayer(actorPool[i], 5, 0);
        break;
      case 24:
        actorPool[i] = createPalettedSprite(i, 7, 2,  - 1,  false,  false,  false);
        break;
      case 30:
        actorPool[i] = createSprite(i, 15, true, true);
        break;
      case 36:
        actorPool[i] = createPalettedSprite(i, 3, 2,  - 1,  true,  false,  false);
        break;
      case 43:
        actorPool[i] = createSprite(i, 1, true, true);
        // The keyboard image starts at the screen's bottom-right corner.
        keyboardImage = new Sprite2(actorPool[43], 0, 0);
        keyboardImage.setPosition(854, 480);
        break;
      default:
        actorPool[i] = createSprite(i, 1, true, true);
        break;
      }
    }
  }

  /**
   * A new request is ignored while an earlier delay is still pending (queuedDelay > 0).
   */
  public static void queueDelayedAction(int i, int i1, int i2) {
    if (queuedDelay <= 0) {
      paddingLeft = i;
      paddingTop = i1;
      queuedDelay = i2;
    }
  }

  /**
   * Only records whose type at index 0 is 205 take the offset. Other records are left untouched.
   */
  static void setSpriteOffset(int tileId, int animTimer, int drawX, int offsetX) {
    if (frameMapA[tileId][animTimer][0] == 205) {
      frameMapA[tileId][animTimer][6] = (short) drawX;
      frameMapA[tileId][animTimer][7] = (short) offsetX;
    }
  }

  /**
   * Mode 1 darkens by 51 per frame and reaches 255 after 5 frames, then holds a cleared black
   * screen. Mode 2 lightens by 51 per frame and calls finishFadeOut once alpha is 0 or less.
   */
  public static void updateTransition(GameGraphics g) {
    switch (transitionMode) {
    case 1:
      transitionAlpha += 51;
      if (transitionAlpha < 255) {
        MathUtil.fillColor(transitionAlpha << 24);
        MathUtil.fillRectangle(g, 0, 0, 854, 480);
        break;
      } else if (transitionAlpha >= 255) {
        transitionAlpha = 255;
        g.setColor(0);
        MathUtil.clearRectangle(g, 0, 0, 854, 480);
        break;
      }
      break;
    case 2:
      transitionAlpha -= 51;
      MathUtil.fillColor(transitionAlpha << 24);
      MathUtil.fillRectangle(g, 0, 0, 854, 480);
      if (transitionAlpha <= 0) {
        finishFadeOut();
        break;
      }
      break;
    default:
      break;
    }
  }

  static void drawScrollLayer(boolean dxlevel) {
    if (dxlevel) {
      releaseCells(mapId, screenOffset, cooldowns);
    } else {
      allocCells(mapId, screenOffset, cooldowns);
    }
  }

  static boolean isVisibleSprite(Actor sprite) {
    return isInBounds(sprite.posX, sprite.posY, cameraBoundsMax);
  }

  /**
   * Points outside the map cost 2. Rows above the level's zero row cost 0. Every other cell costs
   * its grid byte plus 1, on 40-pixel cells.
   */
  public static int tileCostAt(int x, int y) {
    if (x < 0 || x >= mapSize[2] || y < 0 || y >= mapSize[3]) {
      return 2;
    }
    int tx = x / 40;
    int ty = y / 40 - getZero(currentLevel);
    // Grid rows are mapSize[0] cells wide, so the cell index is tx + ty * width.
    return ((ty < 0) ? 0 : (gridData[tx + ty * mapSize[0]] + 1));
  }

  static int readByteRecord(byte[] data, int offset, short[] record) {
    int pos = readRecordHeader(data, offset, record);
    for (int field = 5; field < 17; field++) {
      record[field] = (short) MathUtil.readByte(data, pos);
      pos += 1;
    }
    record[17] = (short) MathUtil.readByte(data, pos);
    return pos + 1;
  }

  /**
   * If the property is missing or cannot be read, "EN" is returned.
   */
  static String getLocale() {
    String locale = null;
    try {
      locale = System.getProperty("microedition.locale");
    } catch (Exception e) {
    }
    return (locale == null) ? "EN" : locale;
  }

  /**
   * Zeroes every entry of the last frame except 0 and -1, then clears all the other frames.
   */
  public static void clearMenuSelection(int i) {
    SpriteSheet sprite = actorPool[i];
    int[] index = sprite.frameData[sprite.frameCount - 1];
    for (int j = 0; j < index.length; j++) {
      if (index[j] != 0 && index[j] != -1) {
        index[j] = 0;
      }
    }
    for (int i1 = 0; i1 < sprite.frameCount - 1; i1++) {
      sprite.clearFrame(i1);
    }
  }

  /**
   * Replaces the icon set for layout i, resets the current index, and starts a 50-tick pending
   * delay at the anchor point.
   */
  public static void setLayout(int i, int lx, int ly) {
    actors2 = null;
    layoutType = i;
    switch (layoutType) {
    case 1:
      actors2 = new Sprite2[3];
      for (int i1 = 0; i1 < iconIndices.length; i1++) {
        iconIndices[i1] = MathUtil.randomInt(0, 9);
        actors2[i1] = new Sprite2(actorPool[4], lx, ly);
        actors2[i1].playAnimation(iconIndices[i1] + 92,  - 1);
      }
      break;
    case 2:
      actors2 = new Sprite2[1];
      actors2[0] = new Sprite2(actorPool[4], lx, ly);
      actors2[0].playAnimation(162,  - 1);
      break;
    case 3:
      {
        actors2 = new Sprite2[1];
        int index = MathUtil.randomInt(0, Tables.pixelSizes.length);
        iconIndices[0] = Tables.pixelSizes[index];
        actors2[0] = new Sprite2(actorPool[4], lx, ly);
        actors2[0].playAnimation(Tables.frameIds[index],  - 1);
        break;
      }
    default:
      break;
    }
    currentIndex =  0;
    anchorX = lx;
    anchorY = ly;
    layoutPending = true;
    layoutDelay = 50;
  }

  /**
   * The sparkle effect toggles on and off after a random delay taken from shakeDelays. shakeCount
   * then ramps by 1 per frame between 0 and 100, and only that many sparks are moved and drawn.
   */
  private static void drawSparkles(GameGraphics g) {
    parseCount++;
    if (parseCount >= shakeLimit) {
      parseCount =  0;
      shakeLimit = shakeDelays[MathUtil.randomInt(0, 3)];
      parsingActive = !parsingActive;
    }
    // Positions and colours are filled in once. After that the sparks keep their state between
    // frames.
    if (!sparksReady) {
      for (int i = 0; i < 100; i++) {
        sparkX[i] = MathUtil.nextRandom();
        sparkY[i] = MathUtil.nextRandom();
        sparkColors[i] = sparkPalette[MathUtil.randomInt(0, sparkPalette.length)];
      }
      sparksReady = true;
    }
    if (parsingActive) {
      shakeCount++;
      if (shakeCount >= 100) {
        shakeCount = 100;
      }
    } else {
      shakeCount--;
      if (shakeCount <= 0) {
        shakeCount =  0;
      }
    }
    for (int i = 0; i < shakeCount; i++) {
      sparkX[i] -= 6;
      sparkY[i] += 12;
      // wrap around the visible screen area
      sparkX[i] = (sparkX[i] - cameraX + 854) % 854 + cameraX;
      sparkY[i] = (sparkY[i] - cameraY + 480) % 480 + cameraY;
      g.setColor(sparkColors[i]);
      MathUtil.drawLine( sparkX[i] - cameraX, sparkY[i] - cameraY, sparkX[i] - cameraX - 2, sparkY[i] - cameraY + 5);
    }
  }

  public static void setDebugEnabled(boolean p) {
    debugEnabled = p;
  }
}
