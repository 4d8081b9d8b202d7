/*
 * Static game state and helpers shared by the whole game. The first group reads and writes two
 * stores: a one-byte save record and an 11-byte "Ghost5" settings record. Spawn helpers build
 * short-array records and pass them to Actor.spawn. Sprite pools get their sizes from four lookup
 * tables that are indexed end to end. The rest handles events and pickups, edits the item list,
 * draws the HUD from the player's state and input mode, and draws two weather particle effects.
 * Callers must set difficulty2, either from loadGhostBuffer or loadDefaults, before hasFlag or
 * loadLevelAssets run, because it indexes flagTable.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

public final class GameEngine extends MathUtil {

    public static Actor mainSprite;

    public static int levelOffsetX;

    public static int levelOffsetY;

    public static int levelIndex;

    public static MenuTouchController hudRenderer;

    public static boolean flagR;

    public static boolean isSaving;

    public static int tickCounter;

    public static int scoreValue;

    public static int levelFlags;

    public static int ammoCount;

    public static long startTime;

    public static int listSize;

    public static int itemCursor;

    public static PathNode hud;

    public static int[] itemList;

    public static boolean ghostMissing;

    public static boolean levelLoaded;

    public static EventHandler2[] fontLayers;

    public static EventHandler2[] spritePool;

    public static int listOffset;

    public static int visibleRows;

    static int pendingCounter;

    public static SoundManager animPlayer;

    public static boolean isFlagA;

    public static boolean hasGhostFlag;

    public static int cameraX;

    public static int cameraY;

    public static boolean isCheatOn;

    public static boolean isTutorial;

    public static boolean isHardMode;

    public static int[] cameraOffsets;

    /**
     * Raw bytes from resource 0. loadLevelAssets sets this, and also clears it when the level uses
     * none of the four feature bits.
     */
    private static byte[] levelRecords;

    public static int fadeFrames;

    /**
     * Horizontal drift added to every snow particle, between -3 and 3. drawSnowfall eases it back
     * to zero one step at a time.
     */
    private static int windSpeed;

    private static int windTimer;

    public static int weatherLevel;

    public static SoundManager animationSet;

    static Player player;

    static Actor anchorSprite;

    /**
     * Puts the three rank fields back to the same values their field initializers give them.
     */
    public static void resetRankState() {
        isFirstRun = false;
        levelRank = 1;
        dialogTimer = 0;
    }

    public static void onPauseHook() {}
    public static void onResumeHook() {}

    public static void onStopHook() {}

    /**
     * Only marks the save dirty when a buffer exists, so after a failed load isDirty stays false.
     * initSaveData stores it in byte 0.
     */
    public static void markSaveDirty() {
        if (saveBuffer != null) {
            isDirty = true;
        }
    }

    /**
     * Reads slot 1 of the "CowboyIGP" store into saveBuffer. Any exception leaves saveBuffer null
     * and returns false.
     */
    public static boolean loadSaveData() {
        boolean success;
        try {
            SaveData saveFile = SaveData.open("CowboyIGP", true);
            saveBuffer = saveFile.loadBytes(1);
            saveFile.close();
            success = true;
        } catch (Exception e) {
            saveBuffer = null;
            success = false;
        }
        return success;
    }

    /**
     * Replaces any loaded data with a fresh one-byte record. Byte 0 is 1 when isDirty is set and 0
     * otherwise.
     */
    public static void initSaveData() {
        saveBuffer = new byte[1];
        MathUtil.writeByte(saveBuffer, 0, (byte) (isDirty ? 1 : 0));
    }

    public static void writeSaveData() {
        try {
            SaveData saveFile = SaveData.open("CowboyIGP", true);
            // If the store has no slots yet, an empty record is written first, so that slot 1
            // exists before saveSlot(1, ...) runs.
            if (saveFile.getSlotCount() < 1) {
                saveFile.save(null, 0, 0);
            }
            saveFile.saveSlot(1, saveBuffer, 0, saveBuffer.length);
            saveFile.close();
        } catch (Exception ex) {}
    }

    /**
     * The existing array is kept only if it has at least 11 bytes and a marker of 1 in byte 0.
     * After zeroing, byte 0 is 0 too, so the buffer fails the check that loadGhostBuffer applies
     * until that marker is set again.
     */
    private static void resetGhostBuffer() {
        if (ghostBuffer == null) {
            ghostBuffer = new byte[11];
        } else if (ghostBuffer.length < 11 || ghostBuffer[0] != 1) {
            ghostBuffer = null;
            ghostBuffer = new byte[11];
        }
        for (int i = 0; i < 11; i++) {
            ghostBuffer[i] = 0;
        }
        startTimer(0);
    }

    private static void loadGhostBuffer() {
        ghostBuffer = null;
        try {
            ghostBuffer = MathUtil.loadRecord("Ghost5");
        } catch (Exception ex) {
        }
        // The record is valid only if it has 11 bytes and byte 0 is 1. Otherwise ghostMissing is
        // set and the difficulty and mode fields keep whatever values they already had.
        if (ghostBuffer == null || ghostBuffer.length < 11 || ghostBuffer[0] != 1) {
            ghostMissing = true;
            resetGhostBuffer();
        } else {
            // Layout: byte 1 bonusFlag, byte 2 gameMode, byte 3 tutorial, byte 4 hard mode, byte 5
            // ghost flag, shorts at offsets 6 and 8, byte 10 extra flag.
            difficulty2 = MathUtil.readShort(ghostBuffer, 6);
            difficulty3 = MathUtil.readShort(ghostBuffer, 8);
            isHardMode = MathUtil.readByte(ghostBuffer, 4) == 1;
            gameMode = MathUtil.readByte(ghostBuffer, 2);
            isTutorial = MathUtil.readByte(ghostBuffer, 3) == 1;
            hasGhostFlag = MathUtil.readByte(ghostBuffer, 5) == 1;
            bonusFlag = MathUtil.readByte(ghostBuffer, 1) == 1;
            hasExtraFlag = MathUtil.readByte(ghostBuffer, 10) == 1;
        }
    }

    /**
     * Default settings when no record is used. With difficulty2 at 0, hasFlag reads flagTable[0].
     */
    private static void loadDefaults() {
        difficulty2 = 0;
        difficulty3 = 1;
        isHardMode = false;
        isTutorial = false;
        gameMode = 1;
        startTimer(3);
    }

    public static int effectLevel = 0;

    static byte[][] commonCache = new byte[0][];

    /**
     * Rows of {sprite id, pool size}. Pool indices run through commonCache, then dataPairs, then
     * dropTable, then extraTable, one after another. lookupSpriteIndex and loadSpritePool both
     * rely on that order.
     */
    static byte[][] dataPairs = new byte[][] {{1, 30}, {2, 30}};

    public static int killCount = 0;

    /**
     * With commonCache empty and dataPairs two rows long, dropTable row 0 maps to pool index 2.
     * For example, sprite 16 in row 8 maps to index 10.
     */
    static byte[][] dropTable = new byte[][] {
        {0, 60}, {4, 5}, {6, 5}, {39, 30}, {41, 30},
        {18, 5}, {35, 30}, {27, 10}, {16, 50}, {19, 50}, {20, 40}
    };

    public static int[] counters = new int[5];

    static byte[][] extraTable = new byte[0][];

    public static boolean inputEnabled = true;

    static byte[] emptyBytes = new byte[0];

    public static int cameraSpeed = 1;

    static byte[] defaultTimes = new byte[] {30, 21};

    static boolean canSpawn = true;

    public static boolean isActive = true;

    public static int selectedIndex = 0;

    public static long lastTimeMs = System.currentTimeMillis();

    public static int selectedIndexA = -1;

    public static int selectedIndexB = -1;

    public static boolean hasTarget = false;

    /**
     * Holds up to 20 entries. setItemList copies into it, and removeItem edits the first listSize
     * entries in place.
     */
    public static int[] itemBuffer = new int[20];

    public static boolean isDirty = false;

    public static int gameMode;

    public static boolean isLocked = false;

    public static int lockCount = 0;

    public static boolean isSpawning = false;

    public static int bulletCount = 0;

    public static boolean isMusicOn = true;

    public static boolean isFirstRun = false;

    public static int levelRank = 1;

    public static int dialogTimer = 0;

    public static final int[] defaultSpeeds = new int[] {30, 10, 4};

    public static byte[] saveBuffer = null;

    public static byte[] ghostBuffer = null;

    public static int stateCode = 0;

  public static int backgroundAlpha;

  public static int difficulty2;

  public static int difficulty3;

  /**
   * Holds one bit mask per difficulty2 value, and hasFlag tests bits in it.
   */
  private static final int[] flagTable;

  static int spawnTimer;

  private static int cooldownTimer;

  public static int eventId;

  public static int pendingBonus;

  public static boolean isTransitioning;

  public static int transitionFrame;

  public static int lastActor;

  /**
   * difficulty2 must be a valid index into flagTable.
   */
  public static boolean hasFlag(int flag) {
    return (flagTable[difficulty2] & flag) != 0;
  }

  public static boolean isBossStage;
  public static boolean bonusFlag;
  public static boolean hasExtraFlag;

  static void loadLevelAssets(int level) {
      // The old arrays are dropped first. If the level needs none of bits 256, 512, 1024 or 2048,
      // both stay null after the early return.
      if (cameraOffsets != null) {
          cameraOffsets = null;
      }
      if (levelRecords != null) {
          levelRecords = null;
      }
      if (!hasFlag(256) && !hasFlag(512) && !hasFlag(1024) && !hasFlag(2048)) {
          return;
      }

      cameraOffsets = new int[19];

      // The layers are sized for the 800x480 screen, the same size that drawHud and the particle
      // effects use.
      SoundManager.initLayers(800, 480, 40, 40);

      setPhase(0);
      // setPhase(0) runs before resources 0 and 1 are read. Resource 0 is kept raw, and resource 1
      // is parsed by loadLevelData.
      levelRecords = MathUtil.loadResource(0);
      loadLevelData(MathUtil.loadResource(1));
  }

  public static byte lookupSpriteIndex(byte b) {
    byte i = findRowIndex(dropTable, b);
    // If the sprite is not in dropTable, -1 is returned. Otherwise the row number is shifted past
    // the commonCache and dataPairs segments.
    return i != -1 ? (byte) (i + (commonCache.length + dataPairs.length)) : (byte)(-1);
  }

  /**
   * Returns the first row whose column 0 equals b, or -1. Because the result is a byte, row
   * numbers stop being exact past 127.
   */
  public static byte findRowIndex(byte[][] a, byte b) {
    for (int i = 0; i < a.length; i++) {
      if (a[i][0] == b) return (byte) i;
    }
    return (byte) (-1);
  }

  /**
   * If min is greater than max, max wins. For example, clampValue(5, 0, 3) gives 3.
   */
  public static int clampValue(int value, int min, int max) {
    return Math.min(Math.max(value, min), max);
  }

  public static int tileDistance(int x1, int y1, int x2, int y2) {
    // Positions are 8.8 fixed point, and the shift keeps only whole units. Going from (0,0) to
    // (768,1024), vectorLength gets 3 and 4.
    return vectorLength((x2 - x1) >> 8, (y2 - y1) >> 8);
  }

  public static int spriteDistance(Actor a, Actor b) {
    return tileDistance(a.posX, a.posY, b.posX, b.posY);
  }

  /**
   * Reads an 8-byte header into out[0..4]: an unsigned byte, three shorts, and an unsigned byte.
   * It returns the offset just past the header, so offset 10 returns 18.
   */
  static int readSpriteHeader(byte[] buf, int off, short[] out) {
    out[0] = (short) (MathUtil.readByte(buf, off) & 0xff);
    off++;
    out[1] = MathUtil.readShort(buf, off);
    off += 2;
    out[2] = MathUtil.readShort(buf, off);
    off += 2;
    out[3] = MathUtil.readShort(buf, off);
    off += 2;
    out[4] = (short) (MathUtil.readByte(buf, off) & 0xff);
    off++;
    return off;
  }

  public static Actor createAnimatedSprite(int type, int x, int y, int speed, int velX, int velY, int variant, int moveX, int moveY, int angle, int targetX, int targetY) {
    // Record layout: type, -1, whole-unit x and y, velocity, speed, variant + 1, angle, and the
    // target point. A target of -1 stays -1 after >> 8, because the shift keeps the sign.
    short[] data = {
      (short) type, -1, (short) (x >> 8), (short) (y >> 8), (short) (velX >> 8), (short) (velY >> 8), (short) speed,
      (short) (variant + 1), (short) angle, (short) (targetX >> 8), (short) (targetY >> 8)
    };
    if (type == 15) {
      // Type 15 moves at a quarter of the given velocity.
      data[4] = (short) (velX >> 8 >> 2);
      data[5] = (short) (velY >> 8 >> 2);
    }
    Actor ent = Actor.spawn(2, data);
    // Actor.spawn may return null, and then null is returned without any setup.
    if (ent != null) {
      // moveX and moveY are stored twice, in stats 8/9 and 10/11. stats[12] keeps posY minus
      // moveY.
      ent.stats[8] = moveX;
      ent.stats[9] = moveY;
      ent.stats[10] = moveX;
      ent.stats[11] = moveY;
      ent.stats[12] = ent.posY - moveY;
      ent.stats[18] = 13;
      ent.updateBounds();

      // Every actor gets an effect from spritePool[10], but types 0 and 3 then drop it.
      ent.effect = new SoundManager(spritePool[10], ent.height, ent.screenY);
      if (type == 0 || type == 3) {
        ent.effect = null;
      } else if (type == 1) {
        // pick the animation facing the closest 45-degree direction
        int dir = (MathUtil.normalizeAngle(angle) + 23) / 45;
        // For angle 100, the index is (100 + 23) / 45 = 2.
        ent.effect.switchTrack(Tables.directionFrames[dir], -1);
      } else if (type == 2) {
        ent.effect.switchTrack(4, 1);
      } else if (type == 21) {
        ent.effect.switchTrack(7, -1);
      } else if (type == 22 || type == 23) {
        ent.effect.switchTrack(8, -1);

        if (type == 23) {
          // Type 23 also gets a second animator, from spritePool[28].
          ent.animator = new SoundManager(spritePool[28], ent.height, ent.screenY);
          ent.animator.switchTrack(0, -1);
        }
      } else if (type == 24) {
        ent.effect.switchTrack(12, -1);
      } else if (type == 30) {
        ent.effect.switchTrack(19, -1);
      } else if (type == 34) {
        ent.effect.switchTrack(5, -1);
      }

    }
    return ent;
  }

  public static Actor spawnActor(int actorType, int angle, int x, int y, int variant, int moveX, int moveY, boolean shake, int extraSpeedX) {
    // The distance from the spawn point is 16 when isCloseSpawn is true, 8 for type 30, and 28
    // otherwise. The cosine and sine offsets become the actor's velocity.
    prepareSpawn(actorType);
    int distance;
    if (isCloseSpawn()) {
      distance = 16;
    } else if (actorType == 30) {
      distance = 8;
    } else {
      distance = 28;
    }

    int offX = MathUtil.cosine(angle) * distance;
    int offY = distance * MathUtil.sine(angle);

    setSpawnFlag(false);

    offX += extraSpeedX;

    // chanceValue becomes the actor's speed, in record slot 6. The ranges below only replace this
    // default.
    int chanceValue = MathUtil.randomRange(10240, 12800);
    int playerRollValue = MathUtil.randomRange(0, 100);

    int targetY;
    int targetX;

    if (actorType == 0 || actorType == 1 || actorType == 2 || actorType == 3 || actorType == 8 || actorType == 34) {
      // When the player's grab target is in phase 5120, rolls below 70 pick the slower range 5120
      // to 10240.
      if (player.grabTarget != null && player.grabTarget.phase == 5120) {
        if (playerRollValue < 70) {
          chanceValue = MathUtil.randomRange(5120, 10240);
        } else {
          chanceValue = MathUtil.randomRange(10240, 12800);
        }
      }

      // Only types that pass isMenuKey2 aim at anchorSprite. The others pass -1 for no target.
      if (isMenuKey2(actorType)) {
        targetX = anchorSprite.posX;
        targetY = anchorSprite.posY;
      } else {
        targetY = -1;
        targetX = -1;
      }

    } else if (actorType == 22 || actorType == 23) {
      // Types 22 and 23 aim 40 units to the left or right of the player's center, on the side
      // their horizontal offset points to.
      targetX = MathUtil.toFixed(offX < 0 ? -40 : 40) + player.getCenterX(1);
      targetY = player.getCenterY(1);
    } else if ((actorType == 7 || actorType == 11 || actorType == 15 || actorType == 14 || actorType == 19 || actorType == 21) && player.phase == 5120) {
      // While the player is in phase 5120, rolls below 90 pick the slower range 7680 to 10240.
      if (playerRollValue < 90) {
        chanceValue = MathUtil.randomRange(7680, 10240);
      } else {
        chanceValue = MathUtil.randomRange(10240, 12800);
      }
      targetY = -1;
      targetX = -1;
    } else {
      targetY = -1;
      targetX = -1;
    }

    if (shake) {
      setEffectTimers(2, 2, 5);
    }

    return createAnimatedSprite(actorType, x, y, chanceValue, offX, offY, variant, moveX, moveY, angle, targetX, targetY);
  }

	/**
	 * Builds a type-108 record. Slots 4 and 5 start as 20 and 12, slots 8 and 9 as 80, and slot 10
	 * holds the value.
	 */
	public static Actor createPanelSprite(int x, int y, int value, boolean flipped) {
    playSound(0x1C);

    short[] spawnData = new short[12];
    spawnData[0] = 108;
    spawnData[1] = -1;
    spawnData[2] = (short) MathUtil.fromFixed(x);
    spawnData[3] = (short) MathUtil.fromFixed(y);
    spawnData[4] = 20;
    spawnData[5] = 12;
    spawnData[8] = 80;
    spawnData[9] = 80;
    spawnData[10] = (short) value;
    spawnData[11] = 20;

    // Flipping sets the low bit of slot 5 and negates slot 11, so 20 becomes -20.
    if (flipped) {
      spawnData[5] |= 1;
      spawnData[11] = (short) -spawnData[11];
    }

    Actor panel = Actor.spawn(108, spawnData);
    // The spawned panel's whole-unit position is copied into stats 0 and 1.
    panel.stats[0] = (short) (panel.posX >> 8);
    panel.stats[1] = (short) (panel.posY >> 8);
    return panel;
  }

  public static EventHandler2 loadSpritePool(int spriteId, int slotMask, int markMode, int animIdx, boolean activateTracks, boolean lockAnim, boolean markSpawn) {
    // Shared sprites never build tracks or release their data.
    if (isSharedSprite((byte) spriteId)) {
      lockAnim = activateTracks = false;
    }

    EventHandler2 pool = new EventHandler2();
    pool.loadData(MathUtil.loadResource(spriteId), 0);

    if (markSpawn) pool.setSpawnMark(true);

    byte spawnIdx = -1;
    // The loop stops once no higher bits are left in slotMask. A mask of 5 (binary 101) handles
    // slots 0 and 2 and ends at i = 3.
    for (int i = 0; slotMask >> i != 0 && i < pool.slotCount; i++) {
      if (((slotMask >> i) & 1) != 0) {
        // Mark modes: 1 tints, 2 clears, 3 shades, 4 recolors using animIdx, and 0 leaves the slot
        // alone.
        if (markMode != 0) {
          if (markMode == 1) {
            pool.tintSlot(i, animIdx);
          } else if (markMode == 2) {
            pool.clearSlot(i);
          } else if (markMode == 3) {
            pool.shadeSlot(i, animIdx);
          } else if (markMode == 4) {
            recolorSlot(pool, i, 0, animIdx);
          }
        }
        if (activateTracks) pool.buildSlot(i, 0, -1, -1);
      }
    }
    // The raw data is released only after every selected slot has been built.
    if (activateTracks && lockAnim) pool.releaseData();
    if (pool != null) {
      spawnIdx = lookupPoolIndex((byte) spriteId);
      if (spawnIdx != -1) {
        byte poolSize;
        // Finds which table segment the pool index falls in and reads the pool size from column 1.
        // For index 4, with two dataPairs rows, that is dropTable row 2, size 5.
        if (spawnIdx < commonCache.length) {
          poolSize = commonCache[spawnIdx][1];
        } else if (spawnIdx < commonCache.length + dataPairs.length) {
          poolSize = dataPairs[spawnIdx - commonCache.length][1];
        } else if (spawnIdx < commonCache.length + dataPairs.length + dropTable.length) {
          poolSize = dropTable[spawnIdx - (commonCache.length + dataPairs.length)][1];
        } else {
          poolSize = extraTable[spawnIdx - (commonCache.length + dataPairs.length + dropTable.length)][1];
        }
        EventHandler2.initPool(spawnIdx, poolSize);
        pool.setPoolIndex(spawnIdx);
        MathUtil.log(
          new StringBuffer().
            append(".................... set bool sprite: ").
            append(spawnIdx).
            append(". poolSize: ").
            append(poolSize).
            toString());
      }
    }
    return pool;
  }

  public static EventHandler2 loadSpriteSimple(int spriteId, int slotMask, boolean activateTracks, boolean lockAnim) {
    return loadSpritePool(spriteId, slotMask, 0, 0, activateTracks, lockAnim, false);
  }

  public static void spawnBullet(int x, int type, int y, int vx, int vy) {
    // at most five bullets of type 0 are spawned
    if (canSpawn && (type != 0 || bulletCount < 5)) {
      // This reads cameraOffsets[2] and [3], so loadLevelAssets must have allocated cameraOffsets
      // first.
      Actor b = Actor.spawn(16, new short[] {
        16, -1, (short)cameraOffsets[2], (short)cameraOffsets[3],
        (short)(x), (short)(y), (short)(vx)
      });
      if (b != null) {
        // The bullet type goes into state, and vy goes into layer.
        b.state = type;
        b.layer = vy;
        if (type == 0) {
          ++bulletCount;
        }
      }
    }
  }

  public static void startTransition(int frames, int a, int b, int left, int top, int right, int bottom) {
    // A negative frame count does nothing, and 0 uses the default of 20 frames.
    if (frames >= 0) {
      if (frames == 0) {
        fadeFrames = 20;
      } else {
        fadeFrames = frames;
      }
      MathUtil.setFadeType(0);
      MathUtil.setFadeBounds(left, top, right, bottom);
      MathUtil.startFade(a, b, 1);
      transitionFrame = 0;
      isTransitioning = true;
    }
  }

  static void spawnFromTable(int a, int poolId, int idx, int x, int y, boolean mirror) {
    drawTextWithStats(resolveSprite(a), poolId, animData[poolId][idx], x, y, -1, mirror);
  }

  public static void triggerEvent(int x, int y, int rectH, boolean spawnActors, boolean shake, boolean sustained, int newEventId) {
    // Stores the id that processEvent reads, then always runs it with lockInput set.
    eventId = newEventId;
    processEvent(x, y, rectH, spawnActors, shake, sustained, true);
  }

  public static void processEvent(int x, int y, int rectH, boolean spawnActors, boolean shake, boolean sustained, boolean lockInput) {
    playSound(0x1C);
    // A sustained event creates a kind-2 pickup, plus a kind-3 pickup with id 0 when input is
    // locked. It never uses eventId.
    if (sustained) {
      createPickup(x, y, 2, 0);
    }

    if (sustained) {
      if (lockInput) {
        createPickup(x, y, 3, 0);
      }
    } else {
      Actor evtObj;
      // A negative eventId creates no pickup. Ids 38, 41 and 56 get extra setup after a kind-3
      // pickup is created.
      if (eventId < 0) {
        evtObj = null;
      } else if (eventId == 38) {
        evtObj = createPickup(x, y, 3, eventId);
        evtObj.layer = 10;
      } else if (eventId == 41) {
        evtObj = createPickup(x, y, 3, eventId);
        evtObj.layer = player.layer;
      } else if (eventId == 56) {
        evtObj = createPickup(x, y, 3, eventId);
        backgroundAlpha = 0;
        evtObj.flags |= 0x10000;
        setEffectTimers(10, 10, 65535);
      } else {
        evtObj = createPickup(x, y, 3, eventId);
      }

      // pendingBonus goes to the first pickup created and is then cleared, so it is used only
      // once.
      if (evtObj != null && pendingBonus > 0) {
        evtObj.stats[3] = pendingBonus;
        pendingBonus = 0;
      }
    }

    showViewport(rectH);
    // A negative rectH with spawnActors set, and no bonus flag, also resets lastActor and opens
    // the full viewport.
    if (!hasBonusFlag() && spawnActors && rectH < 0) {
      lastActor = -1;
      setFullViewport();
    }

    if (shake) {
      setEffectTimers(2, 4, 16);
      setSceneTimer(300);
    }
  }

  /**
   * The first argument goes into selectedIndexB and the second into selectedIndexA.
   */
  public static void setTargetIndex(int indexB, int indexA, boolean set) {
    selectedIndexA = indexA;
    selectedIndexB = indexB;
    hasTarget = set;
  }

  static void spawnFromData(int a, int poolId, short[] row, int x, int y) {
    drawTextWithStats(resolveSprite(a), poolId, row, x, y, -1, false);
  }

  public static void removeItem(int item, boolean remove) {
    boolean shifting = false;
    for (int i = 0; i < listSize; i++) {
      if (itemBuffer[i] == item) {
        // the high bit marks the entry as taken
        itemBuffer[i] |= 0x80000000;
        if (remove) {
          shifting = true;
        }
      }
      // From the match onward, each entry is replaced by the next one, which overwrites the tagged
      // entry. Removing 9 from [7, 9, 4] gives [7, 4] and listSize 2.
      if (shifting) {
        itemBuffer[i] = itemBuffer[i + 1];
      }
    }
    if (shifting) {
      listSize--;
      // A cursor past the new end goes back to 0. A cursor below the visible window scrolls so it
      // sits on the last row: cursor 7 with 5 rows gives offset 3.
      if (itemCursor > listSize) {
        itemCursor = 0;
      }
      if (itemCursor > visibleRows - 1) {
        listOffset = itemCursor - (visibleRows - 1);
      }
    }
  }

  public static void setItemList(int cursor, int[] items, int offset) {
    // itemList keeps a reference to the caller's array, while itemBuffer gets a copy. The array
    // must have at most 20 entries.
    itemList = items;
    listSize = itemList.length;
    for (int i = 0; i < listSize; i++) {
      itemBuffer[i] = itemList[i];
    }
    initListView(cursor, offset);
  }

  static void dispatchCommand(int b, short[] row, int x, int y) {
    // row[0] is the opcode. 201 draws an entity, 202 a frame, and 205 text, while 206 and 208
    // finish the command. Other opcodes are ignored.
    switch (row[0]) {
    case 201:
      drawEntity(b, row, x, y);
      return;
    case 202:
      drawFrameCommand(b, row, x, y);
      return;
    case 205:
      drawTextCommand(b, row, x, y);
      return;
    case 206: case 208:
      finishCommand();
      return;
    default:
      return;
    }
  }

  public static void drawHud(Graphics g) {
    // The HUD state comes from the slot type plus 17. A boss state forces 32, and a boss stage in
    // weather level 2 forces 30, which wins because it is checked last.
    int phaseSubtype = player.getSlotType() + 18 - 1;
    int rt = player.resolveState(phaseSubtype);

    if (player.pendingState == 31) {
      player.pendingState = -1;
    }
    if (isBossState()) {
      rt = 32;
    }
    if (isBossStage && weatherLevel == 2) {
      rt = 30;
    }

    int dt = hudRenderer.getInputMode();
    // Action buttons are drawn only in input modes 3, 4 and 6.
    if (dt == 4 || dt == 6 || dt == 3) {
      if (!player.isBlockedByMount()) {
        if (rt >= 18 || player.mode != 0)
          spritePool[43].paintFrame(g, 13, 800, 480, 0);
      }
      if (rt >= 18) {
        // While cooling down, frame 24 replaces the action button. The ammo frame, 0 plus the slot
        // amount, is shown only for states below 24.
        if (!player.isCoolingDown()) {
          if (!player.isBlockedByMount()) {
            hudRenderer.drawButton(g, 5);
            if (isMenuKey(rt)) {
              animationSet.switchTrack(0, -1);
              animationSet.sendNote();
            }
            spritePool[43].paintFrame(g, rt, 800, 480, 0);
          }
          if (rt < 24) {
            if (!hasBonusFlag() && !hasTimerFlag() && !player.isBlockedByMount())
              spritePool[43].paintFrame(g, 0 + player.getSlotAmount(), 800, 480, 0);
          }
        } else {
          spritePool[43].paintFrame(g, 24, 800, 480, 0);
        }
      }
      if (player.mode != 0 && !player.isBusy() &&
        (player.partner == null || player.partner.type == 38 || player.nearestPeer != null)) {
        hudRenderer.drawButton(g, 0);
      }
    }

    if (MenuTouchController.dragging) {
      spritePool[43].paintFrame(g, 35, 120, 360, 0);

      int num = hudRenderer.getHeldSlot();
      if (num != -1) {
        // The frame index is num minus 12, so held slot 49 shows frame 37.
        spritePool[43].paintFrame(g, (37 + num) - 49, 120, 360, 0);
      } else {
        spritePool[43].paintFrame(g, 36, 120, 360, 0);
      }
    }

    if (player.needsRefill()) {
      if (!isBossState() && !player.isJumpState() && !player.isBlockedByMount()) {
        hudRenderer.drawButton(g, 11);
      }
    }

  }

	private static void drawSnowfall(Graphics g, int color) {
    rainTick++;

    // Every rainPeriod frames, where the period is a random stepTable entry, rainFlip toggles.
    // While it is set, the number of active flakes grows by one per frame up to 120, and otherwise
    // it shrinks to 0.
    if (rainTick >= rainPeriod) {
      rainTick = 0;
      rainPeriod = stepTable[MathUtil.randomRange(0, 3)];
      rainFlip = !rainFlip;
    }

    if (!particlesReady) {
      // The first call scatters 120 flakes over an 800x480 area starting at the camera position.
      for (int i = 0; i < 120; ++i) {
        particleX[i] = MathUtil.nextRandom() % 100 * 800 / 100 + cameraX;
        particleY[i] = MathUtil.nextRandom() % 100 * 480 / 100 + cameraY;
        particleSpeed[i] = (MathUtil.nextRandom() % 5) - 5;
        particleKind[i] = (byte) (MathUtil.nextRandom() % 2);
      }
      particlesReady = true;
    }

    if (rainFlip) {
      rainCount++;
      if (rainCount >= 120) {
        rainCount = 120;
      }
    } else {
      rainCount--;
      if (rainCount <= 0) {
        rainCount = 0;
      }
    }

    g.setColor(color);
    // Apply sway/wind to snow movement
    if (windTimer > 1) {
      windTimer--;
    } else if (windSpeed != 0) {
      windSpeed -= windSpeed > 0 ? 1 : -1;
      windTimer = 3;
      if (windSpeed == 0) {
        windTimer = MathUtil.nextRandom() % 30 + 80;
      }
    } else {
      windTimer = MathUtil.nextRandom() % 30 + 80;
      windSpeed = MathUtil.randomRange(-3, 3);
    }

    for (int i = 0; i < rainCount; ++i) {
      particleX[i] += particleSpeed[i] + windSpeed;
      particleY[i]++;
      // Kind 0 falls two pixels per frame and is drawn as a 1x1 rectangle one pixel lower. Other
      // kinds fall one pixel and are drawn as a single point.
      if (particleKind[i] == 0) {
        particleY[i]++;
      }

      // Wrap snow
      particleX[i] = (particleX[i] + 800 - cameraX) % 800 + cameraX;
      particleY[i] = (particleY[i] + 480 - cameraY) % 480 + cameraY;
      if (particleKind[i] != 0) {
        MathUtil.drawLine(g, particleX[i] - cameraX, particleY[i] - cameraY, particleX[i] - cameraX, particleY[i] - cameraY);
      } else {
        MathUtil.fillRect(g, particleX[i] - cameraX, particleY[i] - cameraY + 1, 1, 1);
      }
    }
  }

  private static boolean rainFlip;

  private static int rainPeriod;

  /**
   * drawSnowfall indexes up to 119, so the particle arrays need at least 120 entries.
   */
  private static int[] particleX;

  private static int rainTick;
  private static int[] particleY;

  private static int rainCount;

  private static int[] particleSpeed;

  private static byte[] particleKind;

  /**
   * drawSnowfall and drawStreaks share this flag and the arrays, so whichever runs first seeds the
   * data that both then use.
   */
  private static boolean particlesReady;
  private static final int[] stepTable;

  /**
   * Update and draw cross-shaped particles scrolling vertically.
   */
  private static void drawStreaks(Graphics g, int color, int cnt2) {
    rainTick++;

    rainFlip = true;

    if (!particlesReady) {
      for (int i = 0; i < 50; ++i) {
        particleX[i] = MathUtil.nextRandom() % 800;
        particleY[i] = MathUtil.nextRandom() % 480;
        particleSpeed[i] = (MathUtil.randomRange(5, 15));
        particleKind[i] = 0;
      }
      particlesReady = true;
    }

    g.setColor(color);

    for (int i = 0; i < 50 ; ++i) {
      // Each call moves every cross up by cnt2 (down if cnt2 is negative) and wraps it into the
      // range 0 to 480.
      particleY[i] -= cnt2;

      // Wrap vertically
      if (particleY[i] < 0) {
        particleY[i] += 480;
      } else if (particleY[i] > 480) {
        particleY[i] -= 480;
      }

      // Here particleKind is a pulse counter that runs from 0 up to the particle's 5-to-15 limit
      // and then restarts. The arm half-length is the counter divided by 5, so a count of 12 draws
      // arms 2 pixels long.
      particleKind[i]++;

      if (particleKind[i] > particleSpeed[i]) {
        particleKind[i] = 0;
      }
      int w = particleKind[i] / 5;

      MathUtil.drawLine(g, particleX[i] - w, particleY[i], particleX[i] + w, particleY[i]);
      MathUtil.drawLine(g, particleX[i], particleY[i] - w, particleX[i], particleY[i] + w);
    }
  }

  /**
   * Indexed as [poolId][row]. spawnFromTable passes the selected row to drawTextWithStats.
   */
  static short[][][] animData;

  static int[] patternTable;

}
