package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;
import java.util.Hashtable;
import java.util.Random;

public final class GameScreen extends GameCanvas implements Runnable, Listener, CameraConstants, GameState, PositionConstants {
  public static boolean debugOverlay;
  public static int stage;
  private static boolean inGameFlag;
  public static SpriteSheet[] sprites;
  public static SpriteSheet[] images;
  public static int focusSlot;
  public static int scrollOffset;
  private static int menuItemCount;
  public static int menuVisibleCount;
  public static boolean actorsDirty;
  private static String currentText;
  private static int fadeDirection;
  private static boolean needsRedraw;
  private static TouchButtons hudPanel;
  private static int animStep;
  private static boolean animDone;
  private static boolean animReset;
  static int keyState;
  private static int keyPressedBits;
  private static int keyEdgeBits;
  static int keysHeldBits;
  private static int keyReleasedBits;
  private static int softKeyBits;
  public static int battleDelay;
  private static int delayFrames;
  private static boolean dialogOpen;
  private static int animMode;
  public static int cameraX;
  public static int cameraY;
  public static int cameraTargetX;
  private static int cameraTargetY;
  private static boolean hasSave;
  private static boolean isDemo;
  public static ScriptRunner tileTexture;
  private static Sprite effectPlayer;
  private static int effectTimer2;
  private static int frameCounter2;
  private static Hashtable imageCache;
  private static Hashtable stringLookup;
  private static Random random;
  private static int[] scaleTable;
  private static long currentTime;
  private static boolean forceRedraw;
  private static PlayerException focusOwner;
  private static long nextTipTime;
  private static boolean isProfiling;
  private static int profileCount;
  private static long[][] profileData;
  private static String[] profileNames;
  private static int profileUsed;
  private static Sprite fxLayer;
  public static boolean bonusVisible;
  static Effects player;
  static Actor cursorSet;
  static Actor cursorSprite2;
  static Actor dialogSprite;
  static Actor listB;
  public static SpeechBubble gameCanvasBuffer;
  public static ClipTarget graphics = null;
  private static int screenWidth2 = 400;
  private static int screenHeight2 = 240;
  static final int unitScale;
  private static int colorA;
  private static int colorB;
  private static int colorC;
  private static int colorD;
  private static boolean isDebugEnabled;
  private static byte[][] lookupTables;
  private static byte[][] auxTables;
  private static byte[] workBuffer;
  static int[] tableOffsets;
  public static boolean isActive;
  private static int leftPrompt;
  private static int rightPrompt;
  private static int[] itemFlags;
  private static int lastKey;
  private static boolean igpVisited;
  private static boolean optionsDirty;
  private static int introStep;
  private static int introMode;
  public static boolean isScaled;
  public static int limit;
  private static int scaleCounter;
  private static byte[] saveData;
  private static byte[] saveBuffer;
  private static int[][] animKeyframes;
  private static int[][] anchorPoints;
  private static String[] optionNames;
  private static boolean cameraDisabled;
  public static boolean isGhostModeOn;
  private static boolean isGodModeOn;
  public static boolean isInfiniteAmmoOn;
  public static boolean fullScreen;
  private static boolean isSlowMotionOn;
  private static boolean profilerEnabled;
  private static String currentText2;
  private static int statusTimer;
  public static int coins;
  public static int difficulty;
  private static final int[] levelIds;
  private static boolean actorsFrozen;
  private static int maxLevelReached;
  private static boolean cutsceneDone;
  private static boolean isEffectsOn;
  static short[][][] animTable;

  // Draws the left and right soft key labels or buttons.
  private static void drawSoftKeys() {
    // Draws only when something requests a redraw or the stage needs its soft keys, no delay is
    // pending, and the in-game menu is not covering the screen.
    if ((needsRedraw || forceRedraw || tileTexture != null && stage != 11 && stage != 12 || stage == 20 || stage == 15) && delayFrames <= 0 && (!inGameFlag || !isInGameMenuShown())) {
      if (sprites != null && sprites[6] != null) {
        sprites[6].setPalette(2);
      }
      if (sprites != null && sprites[6] != null) {
        if (leftPrompt != -1) {
          // Negative prompts are graphic buttons or sprite frames rather than text ids; -1 means
          // no label.
          if (leftPrompt == -2) {
            if (stage == 15 && sprites != null && sprites[10] != null) {
              sprites[10].drawRegion(graphics, 0, 0, Listener.VIEW_WIDTH, Listener.VIEW_HEIGHT, 0);
            }
          } else if (leftPrompt == -4) {
            hudPanel.drawButton(graphics, 12);
          } else if (leftPrompt == -5) {
            sprites[11].drawFrame(graphics, 72, 0, Dimensions.SCREEN_HEIGHT, 0);
          } else if (leftPrompt == -3) {
            sprites[10].drawFrame(graphics, 31, Dimensions.SCREEN_WIDTH, Dimensions.SCREEN_HEIGHT, 0);
          } else if (leftPrompt == 6) {
            hudPanel.setButtonFrame(12, 74);
            hudPanel.drawButton(graphics, 12);
          } else {
            sprites[6].drawString(graphics, getText(leftPrompt), 2, screenHeight2 - 2, 36);
          }
        }
        if (tileTexture != null && actorsFrozen && stage == 15) {
          // While actors are frozen in stage 15 the right button appears only if the script allows
          // skipping.
          if (!tileTexture.canSkip || stage != 15) {
            return;
          }
          hudPanel.setButtonFrame(13, 76);
        } else {
          if (rightPrompt == -1) {
            return;
          }
          if (rightPrompt != -2) {
            if (rightPrompt == -4) {
              sprites[11].drawFrame(graphics, 74, Dimensions.SCREEN_WIDTH, Dimensions.SCREEN_HEIGHT, 0);
            } else if (rightPrompt == -5) {
              hudPanel.setButtonFrame(13, 72);
            } else if (rightPrompt == -3) {
              if (player.canPause() && !player.isBusy() && gameCanvasBuffer == null) {
                sprites[10].drawFrame(graphics, 31, Dimensions.SCREEN_WIDTH, Dimensions.SCREEN_HEIGHT, 0);
              }
            } else if (rightPrompt == -6) {
              hudPanel.setButtonFrame(13, 104);
            } else if (rightPrompt == 7) {
              hudPanel.setButtonFrame(13, 104);
            } else {
              String label = getText(rightPrompt);
              sprites[6].drawString(graphics, label, screenWidth2 - 2, screenHeight2 - 2, 40);
            }
          }
        }
        // Reached by every right-prompt case except -1, so button 13 is drawn even when only its
        // frame was changed.
        hudPanel.drawButton(graphics, 13);
      }
    }
  }

  private static void saveSettings(int section) {
    // Sound settings are written before the chosen section, so every save also stores them.
    saveSoundSettings();
    switch (section) {
      case 0:
        // Byte layout: 0 marker, 1 music, 2 difficulty, 3 save present, 4 demo, 5 vibration, 6-7
        // coins, 8-9 highest level.
        writeByte(saveBuffer, 0, (byte) 1);
        // Coins and level are cut to 16 bits; larger values wrap.
        writeShort(saveBuffer, 6, (short) coins);
        writeShort(saveBuffer, 8, (short) maxLevelReached);
        writeByte(saveBuffer, 1, (byte) (cutsceneDone ? 1 : 0));
        writeByte(saveBuffer, 5, (byte) (dialogOpen ? 1 : 0));
        writeByte(saveBuffer, 2, (byte) difficulty);
        writeByte(saveBuffer, 3, (byte) (hasSave ? 1 : 0));
        break;
      case 1:
        writeByte(saveBuffer, 1, (byte) (cutsceneDone ? 1 : 0));
        writeByte(saveBuffer, 5, (byte) (dialogOpen ? 1 : 0));
        writeByte(saveBuffer, 2, (byte) difficulty);
        writeByte(saveBuffer, 4, (byte) (isDemo ? 1 : 0));
        break;
      case 2:
      case 3:
        writeByte(saveBuffer, 2, (byte) difficulty);
        writeByte(saveBuffer, 4, (byte) (isDemo ? 1 : 0));
        writeShort(saveBuffer, 6, (short) coins);
        writeShort(saveBuffer, 8, (short) maxLevelReached);
        writeByte(saveBuffer, 3, (byte) (hasSave ? 1 : 0));
        break;
      default:
        break;
    }
    // A failed write is silently ignored and the settings stay in memory only.
    try {
      byte[] buffer = saveBuffer;
      saveRecord("Ghost5", buffer, 0, buffer.length);
    }
    catch (Exception e) {
    }
  }

  public static void setCamera(int x, int y) {
    cameraTargetX = x;
    cameraX = x;
    cameraTargetY = y;
    cameraY = y;
  }

  static void beginProfileEvent(String eventName)
  {
    if (isDebugEnabled && System.getProperty(new StringBuffer().append("EMU://BeginNamedEvent:").append(eventName).toString()) == null) {
      reportError(false, "Failed to call BeginNamedEvent");
    }
  }

  private static int clampDelta(int delta, int max) {
    // Under scaling the step cap shrinks by the current limit, so limit must stay at least 1
    // (resetScale sets it to 1).
    if (isScaled) max /= limit;
    // Moves at most half the remaining delta per call, clamped to [-max, max]; e.g. delta 30, max
    // 10 gives 10, delta 12 gives 6, delta -30 gives -10.
    int half = delta / 2;
    if (half <= max) {
      if (half < -max) max = -max;
      else max = half;
    }
    return max;
  }

  private static void handleMenuNav() {
    if (fadeDirection != -1 && fadeDirection == 0) {
      if (isKeyPressed(1028) || stage == 6 && isKeyPressed(4112)) {
        playSound(13, 1);
        // skip entries flagged as disabled
        do {
          if (--focusSlot < scrollOffset) {
            scrollOffset--;
          }
          if (focusSlot < 0) {
            focusSlot = menuItemCount - 1;
            // After wrapping, scroll so the last page is shown, never below zero when the list is
            // shorter than the window.
            scrollOffset = menuItemCount - menuVisibleCount < 0 ? 0 : menuItemCount - menuVisibleCount;
          }
        } while ((itemFlags[focusSlot] & 0x80000000) == Integer.MIN_VALUE);
        needsRedraw = true;
      }
      if (isKeyPressed(2304) || stage == 6 && isKeyPressed(8256)) {
        playSound(13, 1);
        do {
          // Mirrors the upward walk: scroll when focus passes the bottom of the visible window,
          // wrap to the top at the end of the list.
          if (++focusSlot > scrollOffset + menuVisibleCount - 1) {
            scrollOffset++;
          }
          if (focusSlot == menuItemCount) {
            focusSlot = 0;
            scrollOffset = 0;
          }
        } while ((itemFlags[focusSlot] & 0x80000000) == Integer.MIN_VALUE);
        needsRedraw = true;
      }
    }
  }

  public static void showTip(int duration) {
    // Vibrates at most once per 200 ms of currentTime regardless of the requested duration, and
    // only while the vibration setting is on.
    if (dialogOpen && nextTipTime < currentTime) {
      focusOwner.vibrate(300);
      nextTipTime = currentTime + 200L;
    }
  }

  private static void profileStart(String eventName) {
    if (isProfiling && profileCount > 0) {
      int i = profileCount - 1;
      int freeSlot = -1;
      // Slot 0 is never scanned (the loop stops at i > 0), and names match by reference, so
      // callers must pass the same String instance to start and end.
      for (; i > 0; i--) {
        if (profileNames[i] == eventName) {
          profileData[i][5] = System.currentTimeMillis();
          return;
        }
        if (profileNames[i] == null) {
          // Keeps the lowest empty slot seen; if the name is absent and no slot is free, the event
          // is dropped.
          freeSlot = i;
        }
      }
      if (freeSlot == -1) return;
      profileNames[freeSlot] = eventName;
      profileData[freeSlot][5] = System.currentTimeMillis();
      profileUsed++;
      return;
    }
  }

  public static Actor createCursor(int fromId, int toId)
  {
    // Only one object of type 22 exists at a time; earlier ones are removed first.
    removeObjectsOfType(22);
    Item from = Actor.findItemById(fromId);
    Item to = Actor.findItemById(toId);
    int fromX = from.x;
    int fromY = from.y;
    int toX = to.x;
    int toY = to.y;
    // Spread is two tiles in 24.8 fixed point (shift by 8), matching item coordinates.
    int spreadX = Dimensions.TILE_SIZE << 1 << 8;
    int spreadY = Dimensions.TILE_SIZE << 1 << 8;
    int targetX = randomRange(toX - spreadX, toX + spreadX);
    int targetY = randomRange(toY - spreadY, toY + spreadY);
    // Facing is chosen from the randomised target, not the item's exact position.
    return createObject(22, fromX, fromY, 0, 0, 0, 30, 0, 0, fromX < targetX ? AnimationIds.WALK_RIGHT : AnimationIds.WALK_LEFT, targetX, targetY);
  }

  private static void updateMenuKind()
  {
    if (focusSlot == -1) return;
    // Kinds 10, 11 and 57 are the music, sound effects and vibration toggles; lastKey picks the on
    // (12) or off (13) label.
    if ((itemFlags[focusSlot] & 0xFFFFFFF) == 10) {
      if (cutsceneDone) {
        lastKey = 12;
        saveSoundSettings();
      } else {
        lastKey = 13;
        saveSoundSettings();
      }
    }
    else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 11) {
      if (isEffectsOn) {
        lastKey = 12;
      } else {
        lastKey = 13;
      }
    }
    else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 57) {
      if (dialogOpen)
        lastKey = 12;
      else
        lastKey = 13;
    }
    else lastKey = -1;
  }

  private static void initAnimFrames(int type)
  {
    animDone = false;
    animReset = false;
    // All 11 x 6 keyframe slots are cleared first so values from an earlier animation never leak
    // into this one.
    for (int i = 0; i < 11; i++) {
      for (int j = 0; j < 6; j++)
        animKeyframes[i][j] = 0;
    }
    switch (type) {
      case 7: {
        animMode = 4;
        animStep = 0;
        // Keyframes are 24.8 fixed point; rows 0 and 1 slide in from opposite screen edges with
        // mirrored speed and acceleration.
        animKeyframes[0][0] = -Dimensions.SCREEN_WIDTH << 8;
        animKeyframes[0][2] = 5120;
        animKeyframes[0][4] = 768;
        animKeyframes[1][0] = Dimensions.SCREEN_WIDTH << 8;
        animKeyframes[1][2] = -5120;
        animKeyframes[1][4] = -768;

        short endX = animTable[7][3][2];
        short endY = animTable[7][3][3];
        short startX = animTable[7][2][2];
        short startY = animTable[7][2][3];

        animKeyframes[2][4] = endX - startX << 8;
        animKeyframes[2][5] = endY - startY << 8;
        // Row 2 starts at a quarter of the full path delta per step; e.g. a path of 100 px gives
        // 25600 total and 6400 per step.
        animKeyframes[2][2] = animKeyframes[2][4] / 4;
        animKeyframes[2][3] = animKeyframes[2][5] / 4;
        animKeyframes[2][0] = Dimensions.SCREEN_WIDTH << 8;
        // Y is scaled to follow the path slope; the two anchor points must differ in X or this
        // divides by zero.
        animKeyframes[2][1] = (endY - startY) * animKeyframes[2][0] / (endX - startX);
        break;
      }
      case 8:
        animMode = 2;
        for (int m = 0; m < 11; m++) {
          if (m == 0) {
            animKeyframes[m][1] = anchorPoints[0][1] << 8;
            animKeyframes[m][3] = -7680;
            animKeyframes[m][5] = 0;
          } else if (m == 1) {
            animKeyframes[m][1] = anchorPoints[1][1] << 8;
            animKeyframes[m][3] = -7680;
            animKeyframes[m][5] = 0;
          } else {
            animKeyframes[m][1] = CameraConstants.START_Y;
            animKeyframes[m][3] = 6400;
            animKeyframes[m][5] = 0;
          }
        }
        break;
      default:
        animMode = 0;
        break;
    }
  }

  private static void profileEnd(String eventName) {
    if (isProfiling && profileCount > 0) {
      for (int i = profileCount - 1; i > 0; i--) {
        if (profileNames[i] == eventName) {
          // Columns used: 5 start time, 6 total elapsed, 12 minimum, 13 maximum, 2 and 3 call
          // counters.
          long elapsed = System.currentTimeMillis() - profileData[i][5];
          if (elapsed < profileData[i][12]) profileData[i][12] = elapsed;
          if (elapsed > profileData[i][13]) profileData[i][13] = elapsed;
          long[] entry = profileData[i];
          entry[6] = elapsed + entry[6];
          profileData[i][2] += 1L;
          profileData[i][3] += 1L;
          return;
        }
      }
      return;
    }
  }

  private static int keyCodeToMask(int keyCode) {
    int i = 0;
    switch (keyCode) {
      case 35:
        i = 524288;
        break;
      case 42:
        i = 262144;
        break;
      case 48:
        i = 1;
        break;
      case 49:
        i = 2;
        break;
      case 50:
        i = 4;
        break;
      case 51:
        i = 8;
        break;
      case 52:
        i = 16;
        break;
      case 53:
        i = 32;
        break;
      case 54:
        i = 64;
        break;
      case 55:
        i = 128;
        break;
      case 56:
        i = 256;
        break;
      case 57:
        i = 512;
        break;
      case -1:
        i = 1024;
        break;
      case -2:
        i = 2048;
        break;
      case -3:
        i = 4096;
        break;
      case -4:
        i = 8192;
        break;
      case -5:
        i = 16384;
        break;
      case -6:
        i = 32768;
        break;
      case -7:
        i = 65536;
        break;
      case -8:
        i = 131072;
        break;
      default:
        i = 0;
        break;
    }

    return i;
  }

  private static void handleMenuSelect()
  {
    if (isKeyPressed(4112) || isKeyPressed(8256) || isKeyPressed(49184)) {
      if ((itemFlags[focusSlot] & 0xFFFFFFF) == 10) {
        boolean enabled;
        // Turning music on or off sets sound effects to the same value, so both switch together.
        if (!cutsceneDone) enabled = true; else enabled = false;
        cutsceneDone = enabled;
        isEffectsOn = enabled;
        saveSettings(1);
        if (cutsceneDone) {
          lastKey = 12;
          SoundController.playSound(12, 1);
          if (isEffectsOn)
            if (stage == 8)
              startShake(8);
            else
              SoundController.playSound(12, 1);
        }
        else {
          lastKey = 13;
          // Turning music off releases both channels so nothing keeps playing from either.
          SoundController.releaseChannel(1);
          SoundController.releaseChannel(0);
        }
        // Focus is set to -1 after this toggle, which updateMenuKind treats as nothing selected.
        focusSlot = -1;
      } else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 11) {
        isEffectsOn = (!isEffectsOn);
        saveSettings(1);
        if (isEffectsOn) {
          lastKey = 12;
          if (stage == 8)
            startShake(8);
          else
            SoundController.playSound(12, 1);
        } else {
          lastKey = 13;
          SoundController.releaseChannel(0);
        }
      } else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 57) {
        dialogOpen = (!dialogOpen);
        saveSettings(1);
        if (dialogOpen) {
          lastKey = 12;
          showTip(300);
        } else {
          lastKey = 13;
        }
        playSound(12, 1);
        focusSlot = -1;
      }
    }
  }

  public static void showMessage(int messageId, int param) {
    openMessage(messageId, param, 32, false, true, false, false);
  }

  private static void toggleOption(int option) {
    boolean enabled = false;
    switch (option) {
      case 0:
        if (stage == 15) {
          if (!cameraDisabled) enabled = true; else enabled = false;
          cameraDisabled = enabled;
          if (!enabled) {
            player.moveX = 0;
            player.moveY = 0;
            player.setState(1);
            player.depth = 20;
            Effects.drawPlayHUD();
            player.target = null;
            player.sprite = null;
            dialogSprite = null;
          }
          currentText2 = optionNames[option];
          // The status text names the option and adds " disable" when it ends up off; it stays on
          // screen for 30 frames.
          if (!cameraDisabled)
            currentText2 = new StringBuffer().append(currentText2).append(" disable").toString();
          statusTimer = 30;
        }
        break;
      case 1:
        isGhostModeOn = (!isGhostModeOn);
        currentText2 = optionNames[option];
        if (!isGhostModeOn)
          currentText2 = new StringBuffer().append(currentText2).append(" disable").toString();
        statusTimer = 30;
        break;
      case 2:
        isGodModeOn = (!isGodModeOn);
        currentText2 = optionNames[option];
        if (!isGodModeOn)
          currentText2 = new StringBuffer().append(currentText2).append(" disable").toString();
        statusTimer = 30;
        break;
      case 3:
        isInfiniteAmmoOn = (!isInfiniteAmmoOn);
        currentText2 = optionNames[option];
        if (!isInfiniteAmmoOn)
          currentText2 = new StringBuffer().append(currentText2).append(" disable").toString();
        statusTimer = 30;
        break;
      case 4:
        fullScreen = (!fullScreen);
        currentText2 = optionNames[option];
        if (!fullScreen)
          currentText2 = new StringBuffer().append(currentText2).append(" disable").toString();
        statusTimer = 30;
        break;
      case 5:
        isSlowMotionOn = (!isSlowMotionOn);
        currentText2 = optionNames[option];
        if (!isSlowMotionOn)
          currentText2 = new StringBuffer().append(currentText2).append(" disable").toString();
        statusTimer = 30;
        break;
      case 6:
        if (!profilerEnabled) enabled = true; else enabled = false;
        profilerEnabled = enabled;
        if (enabled)
          resetProfiler();
        else
          isProfiling = false;
        currentText2 = optionNames[option];
        if (!profilerEnabled)
          currentText2 = new StringBuffer().append(currentText2).append(" disable").toString();
        statusTimer = 30;
        break;
      case 7:
        currentText2 = optionNames[option];
        statusTimer = 30;
        // Unlocks every level by setting the highest reached to the level count.
        isDemo = true;
        maxLevelReached = levelIds.length;
        break;
      case 8:
        if (stage == 15) {
          currentText2 = optionNames[option];
          statusTimer = 30;
          openSettingsMenu();
        }
        break;
      case 9:
        if (stage == 15) {
          currentText2 = optionNames[option];
          statusTimer = 30;
          openLevelMenu();
        }
        break;
      default:
        break;
    }
  }

  public static void playEffect(int duration, int effectType) {
    if (effectPlayer == null) {
      effectPlayer = new Sprite(images[4], 0, 0);
    }
    // A new effect starts only once the previous one has run out, and only for a positive
    // duration.
    if (effectTimer2 <= 0 && duration > 0) {
      effectTimer2 = duration;
      if (effectType == 0)
        effectPlayer.setAnim(125, -1);
      else if (effectType == 1)
        effectPlayer.setAnim(127, -1);
      else if (effectType == 2)
        effectPlayer.setAnim(126, -1);
      else if (effectType == 3)
        effectPlayer.setAnim(157, -1);
    }
  }

  public static boolean randomChance() {
    // randomRange(0, 101) gives 0..100, so "> 50" is true for 50 of 101 values, just under even
    // odds.
    return randomRange(0, 100 + 1) > 50;
  }

  private static void resetCounters() {
    introStep = 0;
    introMode = 0;
  }

  private static void drawScore(int x, int y) {
    int weapon = player.getWeaponId();
    if (weapon == 0) {
      return;
    }
    weapon += 0;
    drawIcon(2, 7, weapon - 1, -1);
    drawItem(2, 6, x, y);
    drawItem(2, 7, x, y);
    int ammo = player.getAmmo();
    int maxAmmo = player.getMaxAmmo();
    if (!hasFlag(2097152) && !hasFlag(4194304))
    {
      // 50000 max ammo is drawn with an extra icon and no maximum figure.
      if (maxAmmo != 50000)
      {
        drawText(new StringBuffer().append("").append(ammo).append(" /").toString(), 2, 10, x, y);

        drawText(new StringBuffer().append("").append(maxAmmo).toString(), 2, 9, x, y);
      }
      else
      {
        drawItem(2, 8, x, y);

        drawText(new StringBuffer().append("").append(ammo).append(" /").toString(), 2, 10, x, y);
      }
    }
    else
    {
      drawItem(2, 8, x, y);
    }
  }

  protected static void onKeyPressed2(int keyCode)
  {
    new StringBuffer().append("Key code:--------").append(keyCode).toString();
    // Pressed bits accumulate until consumed elsewhere; held and edge masks take the same bits at
    // once.
    keyPressedBits |= keyCodeToMask(keyCode);
    keysHeldBits |= keyPressedBits;
    keyEdgeBits |= keyPressedBits;
  }

  private static void drawHint(int x, int y) {
    int slot = (player.weaponSlot + 1) % 2;
    int icon = player.getSlotWeapon(slot);
    if (icon == 0) {
      return;
    }
    icon += 6;
    drawIcon(2, 5, icon - 1, -1);
    drawItem(2, 4, x, y);
    drawItem(2, 5, x, y);
  }

  public static boolean isIntroRunning() {
    return (introMode == 2) && (introStep < 16);
  }

  public static void setCursor(int x, int y) {
    if (cursorSprite2 != null) {
      cursorSprite2.posX = x;
      cursorSprite2.posY = y;
    }
  }

  public static boolean isIntroDone() {
    return (introMode == 2) && (introStep >= 16);
  }

  public static void startIntro() {
    introMode = 2;
    introStep = 0;
  }

  protected static void onKeyReleased2(int keyCode) {
    keyReleasedBits |= keyCodeToMask(keyCode);
    // Releasing a key clears its edge bit but leaves the held bit for later handling.
    keyEdgeBits &= ~keyReleasedBits;
  }

  public static void playSound(int soundId, int channel) {
    // Ids 0..8 are effects gated by isEffectsOn and 9..44 are music gated by cutsceneDone; any
    // other id always plays.
    if (((soundId >= 0) && (soundId <= 8) && (!isEffectsOn)) || (
      (soundId >= 9) && (soundId <= 44) && (!cutsceneDone))) {
      return;
    }

    SoundController.playSound(soundId, channel);
  }

  public static void skipIntro() {
    introMode = 1;
    introStep = 16;
  }

  private static void drawCell(int column, int row) {
    drawCellAt(column, row, 0, 0);
  }

  public static boolean isKeyHeld(int mask) {
    return (keysHeldBits & mask) != 0;
  }

  public static void resetScale() {
    isScaled = false;
    limit = 1;
    scaleCounter = 0;
  }

  private static boolean isKeyOnly(int mask) {
    // True only if some bit of mask is held and no key outside mask is held.
    return ((keysHeldBits & mask) != 0) && ((keysHeldBits & (mask ^ 0xFFFFFFFF)) == 0);
  }

  /**
   * Returns a value in [min, max) when they differ, and exactly max (== min) when they are equal;
   * an inverted range is reported but not rejected, so the modulus then runs on a negative range.
   */
  static int randomRange(int min, int max) {
    if (random == null) {
      reportError(false, "Math_Rand.GLLib mut be initialised prior to using this function");
    }
    if (min > max) {
      reportError(false, "Math_Rand.a must be <= b");
    }
    if (max != min) {
      int value = random.nextInt();
      int range = max - min;
      // Negating folds negative draws into range, except Integer.MIN_VALUE, which stays negative
      // and can yield a result below min.
      if (value < 0)
        value = -value;
      max = value % range + min;
    }
    return max;
  }

  private static boolean loadSaveData() {
    boolean loaded;
    try {
      // A failure to open or read the record clears saveData and reports false instead of
      // throwing.
      RecordStore store = RecordStore.openRecordStore("CowboyIGP", true);
      saveData = store.getRecord(1);
      store.closeRecordStore();
      loaded = true;
    } catch (Exception e) {
      saveData = null;
      loaded = false;
    }
    return loaded;
  }

  public static boolean isKeyPressed(int mask)
  {
    return (keyState & mask) != 0;
  }

  static int scaleColor(int dx, int dy) {
    if (scaleTable == null) {
      // The table holds unitScale + 1 entries, filled once on first use; index unitScale * ratio /
      // unitScale maps a 0..1 slope to an angle offset.
      scaleTable = new int[unitScale + 1];
      for (int k = 0; k < unitScale + 1; k++) {
        scaleTable[k] = unitScale > 0 ? k > 0 ? searchIndex(0, colorA, unitScale * k / unitScale) : k == 0 ? 0 : searchIndex(colorC, colorD, unitScale * k / unitScale)
            : unitScale == 0 ? k > 0 ? colorA : k == 0 ? 0 : colorC
            : k > 0 ? searchIndex(colorA, colorB, unitScale * k / unitScale) : k == 0 ? colorB : searchIndex(colorB, colorC, unitScale * k / unitScale);
      }
    }

    int result;
    // dx == 0 is handled apart to avoid dividing by zero; with dy also zero the result is 0.
    if (dx == 0) {
      result = dy > 0 ? colorA : dy == 0 ? 0 : colorC;
    } else if (dx > 0) {
      if (dy >= 0) {
        // Each octant divides the smaller magnitude by the larger, so the table index never
        // exceeds unitScale.
        if (dx >= dy)
          result = scaleTable[unitScale * dy / dx];
        else
          result = colorA - scaleTable[unitScale * dx / dy];
      } else {
        int absY = -dy;
        if (dx >= absY)
          result = colorD - scaleTable[absY * unitScale / dx];
        else
          result = scaleTable[unitScale * dx / absY] + colorC;
      }
    } else {
      int absX = -dx;
      if (dy >= 0) {
        if (absX >= dy)
          result = colorB - scaleTable[unitScale * dy / absX];
        else
          result = scaleTable[absX * unitScale / dy] + colorA;
      } else {
        int absY = -dy;
        if (absX >= absY)
          result = scaleTable[absY * unitScale / absX] + colorB;
        else
          result = colorC - scaleTable[absX * unitScale / absY];
      }
    }

    return result;
  }

  private static void writeSaveFlag() {
    writeByte(saveData = new byte[1], 0, (byte) (igpVisited ? 1 : 0));
  }

  public static boolean isSoftKeyHeld(int mask) {
    return (softKeyBits & mask) != 0;
  }
}
