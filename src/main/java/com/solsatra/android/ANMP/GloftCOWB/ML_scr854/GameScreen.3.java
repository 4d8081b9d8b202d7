package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

public final class GameScreen extends MathUtil {
    public static boolean initialized;
    public static Actor bannerSprite2;
    public static int baseScore;
    public static int[] playerData;
    public static int menuSelection;
    public static int menuScroll;
    public static long startTime;
    public static int menuItemCount;
    public static boolean soundEnabled;
    public static int loadingStep;
    public static PathNode focusPoint;
    public static int gameMode;
    public static boolean vibrationEnabled;
    public static boolean musicEnabled;
    public static Sprite[] fontSprites;
    public static Sprite2 primaryRenderer;
    public static Sprite2 bottomLayer;
    public static Sprite2 midLayer;
    public static Sprite[] actorPool;
    public static String statusText;
    public static int statusTimer;
    public static long lastUpdate;
    public static short[] shortBuffer;
    public static boolean levelLoaded;
    public static int progressValue;
    public static int progressMax;
    public static int progressStep;
    public static boolean progressVisible;
    public static int hintIndex;
    static int flagsPressed;
    static int pressedNow;
    static int pendingKeys;
    static int keyState;
    static int flagsHeld;
    static int holdFrames;
    static int releasedKeys;
    static int consumedKeys;
    static int flagsJustPressed;
    static int heldFrames;
    public static int cameraX2;
    public static int cameraY;
    public static int cameraFocusX;
    public static int cameraFocusY;
    public static int loadProgress;
    public static int marginLeft;
    public static int[] mapSize;
    private static byte[] gridData;
    private static byte[] spawnData;
    public static Sprite[] effectSprites;
    public static byte[] saveBuffer;
    static int[] messageInfo;
    public static int levelCount;
    static int[][] cellValues;
    static Sprite currentMap;
    static int brightness;
    public static ScriptTask activeCutscene;
    static Hero player;
    static Actor bufferSprite;
    static Actor bannerSprite;
    static Actor playerShadow;
    public static Actor selectedActor;
    static byte[][] emptyRows = new byte[0][];
    static byte[][] initialSpawns = {{1, 30}, {2, 30}};
    static byte[][] dropTable = {{0, 60}, {4, 5}, {6, 5}, {39, 30}, {41, 30}, {18, 5}, {35, 30}, {27, 10}, {16, 50}, {19, 50},
            {20, 40}};
    static byte[][] poolIds = new byte[0][];
    static byte[] emptyBytes = new byte[0];
    public static final String[] languageCodes = {"EN", "FR", "DE", "SP", "IT", "BR", "PT"};
    static int[] clipRect = new int[4];
    static int[] screenState = new int[4];
    public static boolean autoZoom = true;
    public static int[] counters2 = new int[5];
    public static int lastLevelIndex = -1;
    public static int lastHighlight = -1;
    public static boolean isPaused = false;
    public static boolean pauseRequested = false;
    public static boolean resumeRequested = false;
    public static boolean canPause = true;
    public static int difficulty = 1;
    public static int gameSpeed = 1;
    public static boolean debugMode = false;
    public static int[][] cursorPositions;
    public static int bgColor;
    public static int bgAlpha;
    public static int currentLevel;
    private static final int[] buttonMap;
    static String messageText;
    private static int cameraState;
    public static int[] blockMask;
    public static int[] cameraBoundsMax;
    public static int[] alignments;
    private static int queuedDelay;
    private static int paddingLeft;
    private static int paddingTop;
    static int cameraDeltaX;
    static int cameraDeltaY;
    public static final int[] keyCodes;
    public static int entityCount;
    public static Actor[] actors;
    public static int specialCount;
    public static Actor[] extraSprites;
    static final int[] idOffsets;
    static int[] tileFlagsCache;
    public static int pendingEvent;
    public static boolean dragging;
    public static int eventDelay;

    static void initTileLayers(int i) {
        if (effectSprites != null) {
            effectSprites = null;
        }
        if (hasFlag2(256)) {
            effectSprites = new Sprite[5];
            effectSprites[0] = new Sprite();
            effectSprites[0] = createSprite(0, 1, true, true);
            effectSprites[1] = new Sprite();
            effectSprites[1] = createSprite(1, 1, true, true);
        } else if (hasFlag2(512)) {
            effectSprites = new Sprite[5];
            effectSprites[0] = new Sprite();
            effectSprites[0] = createSprite(0, 1, true, true);
            effectSprites[2] = new Sprite();
            effectSprites[2] = createBlendedSprite(2, 1, 1, 127, true, true, false);
            effectSprites[1] = new Sprite();
            effectSprites[1] = createSprite(1, 1, true, true);
        } else if (hasFlag2(1024)) {
            effectSprites = new Sprite[5];
            effectSprites[0] = new Sprite();
            effectSprites[3] = new Sprite();
            effectSprites[1] = new Sprite();
            effectSprites[4] = new Sprite();
            effectSprites[0] = createSprite(0, 1, true, true);
            effectSprites[3] = createSprite(1, 1, true, true);
            effectSprites[1] = createBlendedSprite(2, 1, 4, 191, true, true, false);
            effectSprites[4] = createSprite(3, 1, true, true);
        } else if (hasFlag2(2048)) {
            effectSprites = new Sprite[5];
            effectSprites[0] = new Sprite();
            effectSprites[1] = new Sprite();
            effectSprites[4] = new Sprite();
            effectSprites[0] = createSprite(0, 1, true, true);
            effectSprites[4] = createSprite(2, 1, true, true);
            effectSprites[1] = createSprite(1, 1, true, true);
        }
    }

    public static void renderScene() {
        MathUtil.graphics.drawImage(MathUtil.getBackBuffer(), 0, 0, 0);
    }

	public static void startMessage(int messageId) {
		if (messageId < 0) {
			clearMessage();
		} else {
			// Reallocates only when the array is missing or too short, so a longer existing array
			// is reused.
			if (messageInfo == null || (messageInfo != null && messageInfo.length < 6)) {
				messageInfo = null;
				messageInfo = new int[6];
			}
			messageInfo[0] = messageId;
			messageInfo[1] = getLocalizedString(messageId).length();
			messageInfo[2] = 0;
			messageInfo[4] = 100;
			messageText = getLocalizedString(messageId);
		}
	}

	public static void renderSceneAlt() {
        MathUtil.graphics.drawImage(MathUtil.getBackBuffer(), 0, 0, 0);
    }

    public static void setCameraState(int state) {
        // States 9 and above are ignored. Leaving state 3 zeroes the camera deltas.
        if (state < 9) {
            if (cameraState == 3) {
				cameraDeltaX = 0;
				cameraDeltaY = 0;
            }
            cameraState = state;
        }
    }

    private static void drawTiles() {
        // Tiles are 40 pixels on a 854x480 view; the end index is inclusive, so one extra column
        // and row are covered for partial tiles at the edges.
        int drawStartX = cameraX2 / 40;
        int drawStartY = cameraY / 40;
        int drawEndX = (cameraX2 + 854) / 40;
        int drawEndY = (cameraY + 480) / 40;
        int drawX = (drawStartX * 40) - cameraX2;
        for (int i = drawStartX; i <= drawEndX; i++) {
            int drawY = (drawStartY * 40) - cameraY;
            for (int j = drawStartY; j <= drawEndY; j++) {
                // The tile index is row-major, with mapSize[0] taken as the row width in tiles.
                drawCountBadge((mapSize[0] * j) + i, drawX, drawY);
                drawY += 40;
            }
            drawX += 40;
        }
    }

	public static void setCameraVelX(int speed) {
		mapSize[16] = speed;
	}

	public static void setCameraVelY(int speed) {
		mapSize[18] = speed;
	}

	/**
	 * A new duration is accepted only while a shake is already running.
	 */
	public static void setShakeDuration(int cnt) {
		if (queuedDelay > 0) {
			queuedDelay = cnt;
		}
	}

    public static boolean isBlinkPhaseOn() {
        // With a period of 16 frames, phases 0 to 8 are "on", so the on phase lasts 9 frames and
        // the off phase 7.
        return MathUtil.frameCounter % 16 <= 16 / 2;
    }

    public static void resetColors() {
        bgColor = 16777215;
        bgAlpha = 0;
    }

    public static boolean isMenuKey(int key) {
        return key == 0 || key == 1 || key == 2 || key == 3 || key == 34;
    }

    public static void updateKeyState() {
        if (MathUtil.keyResetPending) {
            clearKeyState();
        }
        if (flagsPressed != 0) {
            flagsJustPressed = flagsPressed;
            heldFrames = 0;
        }
        heldFrames++;
        // holdFrames restarts at -1 when the held set changes, so the increment below makes it 0
        // on the first frame of a new combination.
        if (flagsHeld != keyState) {
            holdFrames = -1;
        }
        if (flagsHeld != 0) {
            holdFrames++;
        }
        flagsHeld = keyState;
        // Keys consumed this frame are masked out of the new press and hold state, so a consumed
        // key does not report as pressed on the next frame.
        flagsPressed = pressedNow & (consumedKeys ^ -1);
        releasedKeys = consumedKeys;
        keyState &= consumedKeys ^ -1;
        pressedNow = 0;
        consumedKeys = 0;
    }

    public static boolean isActionSlot(int i) {
		switch (i) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 27:
			case 31:
			case 43: {
				return true;
			}
			default:
				return false;
        }
    }

    public static void clearKeyState() {
        keyState = 0;
        flagsHeld = 0;
        flagsPressed = 0;
        releasedKeys = 0;
        pressedNow = 0;
        consumedKeys = 0;
        pendingKeys = 0;
    }

    public static boolean isIgnoredKey(int key) {
        return false;
    }

    public static int indexOfEntityType(int type) {
        for (int i = 0; i < keyCodes.length; i++) {
            if (type == keyCodes[i]) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isMapFlagA() {
        return hasFlag2(2097152);
    }

    static Actor findSpecialById(int id) {
        if (id < 0) {
            return null;
        }
        for (int i = 0; i < specialCount; i++) {
            if (extraSprites[i].groupId == id) {
                return extraSprites[i];
            }
        }
        return null;
    }

	public static boolean isMapFlagB() {
		return hasFlag2(4194304);
	}

	// binary search over actors sorted by group id
	static Actor findEntityById(int id) {
		if (id < 0) {
			return null;
		}
		int lo = 0;
		// The upper bound is capped at id, which assumes group ids are at least as large as their
		// sorted position. Actors with group id -1 are treated as greater than any id, so they
		// must sit at the end, as sortEntities arranges.
		int hi = MathUtil.min(entityCount - 1, id);
		while (lo <= hi) {
			int mid = (lo + hi) / 2;
			if ((actors[mid].groupId == -1) || (actors[mid].groupId > id)) {
				hi = mid - 1;
			} else if (actors[mid].groupId < id) {
				lo = mid + 1;
			} else {
				return actors[mid];
			}
		}
		return null;
	}

	public static boolean isMapFlagC() {
        return hasFlag2(8388608);
    }

    /**
     * Sorts actors from index n onward. The first pass moves negative group ids behind
     * non-negative ones by swapping from the tail; the second pass is a quadratic exchange sort
     * ordering the non-negative ids ascending.
     */
    public static void sortEntities(int n) {
        int offset = 0;
        for (int i = n; i < entityCount - offset; i++) {
            if (actors[i].groupId < 0) {
                for (int j = (entityCount - 1) - offset; j > i; j--) {
                    if (actors[j].groupId >= 0) {
                        Actor temp = actors[i];
                        actors[i] = actors[j];
                        actors[j] = temp;
                        offset++;
                        break;
                    }
                }
            }
        }
        for (int i2 = n; i2 < entityCount; i2++) {
            for (int k = i2; k < entityCount; k++) {
                if ((actors[i2].groupId > actors[k].groupId) && actors[i2].groupId >= 0 && actors[k].groupId >= 0) {
                    Actor aux = actors[i2];
                    actors[i2] = actors[k];
                    actors[k] = aux;
                }
            }
        }
    }

    public static boolean isMapFlagD() {
        return hasFlag2(2048);
    }

    public static int getTableLength() {
        return buttonMap.length;
    }

    /**
     * Message ids start at 100; an id below 100 or beyond the table's range throws.
     */
    static int getIdOffset(int messageId) {
        return idOffsets[messageId - 100];
    }

    static void unloadWorld() {
        stopAllSounds();
        resetState(true);
        // The count is reset inside the loop, which only clears 1000 entity slots.
        for (int i = 0; i < 1000; i++) {
            Actor.entities[i] = null;
            Actor.entityCount = 0;
        }
        if (actorPool != null) {
            for (int i2 = 0; i2 < 44; i2++) {
                if (actorPool[i2] != null) {
                    actorPool[i2].release();
                    actorPool[i2] = null;
                }
            }
        }
        actorPool = null;
        freeTileLayers();
        MathUtil.freeMemory();
    }

    public static void setupViewport(int width) {
        setViewRect(width, 100, 0, 0, 854, 480);
    }

    static void freeTileLayers() {
        if (hasFlag2(256) || hasFlag2(512) || hasFlag2(2048)) {
            Sprite2.freeLayer(0);
            Sprite2.freeLayer(1);
        } else if (hasFlag2(1024)) {
            Sprite2.freeLayer(0);
            Sprite2.freeLayer(3);
            Sprite2.freeLayer(1);
            Sprite2.freeLayer(4);
        }
        gridData = null;
        mapSize = null;
        if (effectSprites != null) {
            for (int i = 0; i < effectSprites.length; i++) {
                if (effectSprites[i] != null) {
                    effectSprites[i] = null;
                }
                byte idx = indexOfPool(poolIds, (byte) i);
                if (idx != -1) {
                    // Tile pools are numbered after the emptyRows, initialSpawns and dropTable
                    // entries, so the pool id is offset by their combined lengths.
                    MathUtil.log(new StringBuffer().append("++++ free tile _poolID :").append((emptyRows.length + idx) + initialSpawns.length + dropTable.length).toString());
                    Sprite.freePool((emptyRows.length + idx) + initialSpawns.length + dropTable.length);
                }
            }
        }
        effectSprites = null;
        tileFlagsCache = null;
        MathUtil.freeMemory();
    }

   static void applyPaletteBrightness(int alpha) {
	   brightness = alpha;
	   for (int i = 0; i < cellValues.length; i++) {
		   int[] tmpData = cellValues[i];
		   int[] frame = currentMap.palettes[i];
		   for (int j = 0; j < tmpData.length; j++) {
			   // Each RGB channel is scaled by alpha percent while the top byte is kept; e.g. a
			   // channel value of 200 at alpha 50 becomes 100. Source colours stay in cellValues,
			   // so repeated calls do not compound.
			   frame[j] = ((0 + (((tmpData[j] >> 24) & 255) << 24) + (((((tmpData[j] >> 16) & 255) * alpha) / 100) << 16) + (((((tmpData[j] >> 8) & 255) * alpha) / 100) << 8)) + (((((tmpData[j] >> 0) & 255) * alpha) / 100) << 0));
		   }
	   }
   }

	public static void renderHud() {
		if (hasFlag2(4096)) {
            Sprite2.drawLayer((Graphics) null, 0);
        } else if (!hasFlag2(1024)) {
            Sprite2.drawLayer(MathUtil.graphics, 0);
        }
		Actor.beginDraw();
		Actor.drawRange(-100, -60, 0);
		if (hasFlag2(4096)) {
            if (hasFlag2(2)) {
                Sprite2.drawLayer((Graphics) null, 1);
            } else {
                Sprite2.drawLayer(MathUtil.graphics, 1);
            }
		}
		Actor.drawRange(-60, 150, 0);
		Actor.endDraw();
	}

	public static void renderMenu(int deltaTime) {
		int TX = cursorPositions[0][0] >> 8;
		int TY = cursorPositions[0][1] >> 8;
		MathUtil.setClip(0, 0, 854, 480);
		if (Sys.isAvailable() && Sys.isReady()) {
			updateTileScript(22, 0, TX, TY);
			drawSpriteAt(50, 22, 1, TX, TY, true);
		} else {
			updateTileScript(9, 0, TX, TY);
			drawSpriteAt(50, 9, 1, TX, TY, true);
		}
		int[] rect = readRect(screenState, 16, 0);
		MathUtil.fillRect(MathUtil.graphics, 0, rect[3], 854, 480 - rect[3]);
		drawStatusBar(15, deltaTime);
	}

	public static void allocSaveBuffer() {
		if (saveBuffer != null) {
			saveBuffer = null;
		}
		saveBuffer = new byte[27032];
		for (int i = 0; i < saveBuffer.length; i++) {
			saveBuffer[i] = -1;
		}
	}

    public static void showStatus(int delta) {
        drawStatusBar(15, delta);
    }

    public static void writeSave() {
        // A missing or wrong-sized buffer is replaced by a fresh one filled with -1 before
        // writing.
        if (saveBuffer == null || saveBuffer.length != 27032) {
            allocSaveBuffer();
        }
        MathUtil.writeShort(saveBuffer, 0, (short) cameraX2);
        MathUtil.writeShort(saveBuffer, 2, (short) cameraY);
        MathUtil.writeShort(saveBuffer, 4, (short) baseScore);
        MathUtil.writeInt(saveBuffer, 8, counters2[0]);
        MathUtil.writeInt(saveBuffer, 16, counters2[2]);
        MathUtil.writeInt(saveBuffer, 20, counters2[3]);
        int len = player.inventory.length;
        playerData = new int[len];
        System.arraycopy(player.inventory, 0, playerData, 0, len);
        lastLevelIndex = player.getLevelIndex();
        lastHighlight = player.highlightIndex;
        MathUtil.writeShort(saveBuffer, 26, (short) lastLevelIndex);
        MathUtil.writeShort(saveBuffer, 28, (short) lastHighlight);
        MathUtil.writeShort(saveBuffer, 30, (short) entityCount);
        // each entity record is 18 bytes, starting at offset 32
        for (int k = 0; k < entityCount; k++) {
            int index = (k * 18) + 32;
            if (actors[k] != null && actors[k].groupId != -1 && (actors[k].flags & 32768) == 0) {
                MathUtil.writeShort(saveBuffer, index + 0, (short) actors[k].groupId);
                // A kind-1 actor in state 10 is reset to state 0 on the live actor itself, not
                // only in the saved copy.
                if (actors[k].kind == 1 && actors[k].state == 10) {
                    actors[k].state = 0;
                }
                // Positions are 24.8 fixed point; only the whole-pixel part is saved, so e.g. posX
                // 0x1280 is stored as 18.
                int x = actors[k].posX >> 8;
                int y = actors[k].posY >> 8;
                MathUtil.writeShort(saveBuffer, index + 2, (short) x);
                MathUtil.writeShort(saveBuffer, index + 4, (short) y);
                int frame = actors[k].getCurrentFrame();
                MathUtil.writeShort(saveBuffer, index + 6, (short) frame);
                int state = actors[k].state;
                MathUtil.writeShort(saveBuffer, index + 8, (short) state);
                int flags = actors[k].flags;
                MathUtil.writeInt(saveBuffer, index + 10, flags);
                int aimIndex = actors[k].aimIndex;
                MathUtil.writeShort(saveBuffer, index + 14, (short) aimIndex);
                int layer = actors[k].layer;
                MathUtil.writeShort(saveBuffer, index + 16, (short) layer);
            }
        }
    }

	public static boolean hasSaveData() {
		if (saveBuffer == null || saveBuffer.length != 27032) {
			return false;
		}
		// A positive entity count at offset 30 is what marks a save as present; a freshly
		// allocated buffer reads -1 there.
		return MathUtil.readShort(saveBuffer, 30) > 0;
	}

	/**
	 * Formats a time as MM:SS, clamped to 00:00 for non-positive values and to 59:59 from 3600
	 * upward; e.g. 125 gives "02:05".
	 */
	public static String formatTime(int time) {
		String text;
		String text2;
		if (time <= 0) {
			return new StringBuffer().append("00").append(':').append("00").toString();
		}
		if (time >= 3600) {
			return new StringBuffer().append("59").append(':').append("59").toString();
		}
		int i = time / 60;
		if (i <= 0) {
			text = new StringBuffer().append("00").append(':').toString();
		} else if (i < 10) {
			text = new StringBuffer().append("0").append(Integer.toString(i)).append(':').toString();
		} else {
			text = new StringBuffer().append(Integer.toString(i)).append(':').toString();
		}
		int k = time % 60;
		if (k <= 0) {
			text2 = new StringBuffer().append(text).append("00").toString();
		} else if (k < 10) {
			text2 = new StringBuffer().append(text).append("0").append(Integer.toString(k)).toString();
		} else {
			text2 = new StringBuffer().append(text).append(Integer.toString(k)).toString();
		}
		return text2;
	}

	public static void readSave() {
		if (hasSaveData() && spawnData != null) {
			int value = MathUtil.readShort(saveBuffer, 0);
			int value2 = MathUtil.readShort(saveBuffer, 2);
			setScroll(value, value2);
			int score = MathUtil.readShort(saveBuffer, 4);
			baseScore = score;
			int pcnt_left = MathUtil.readInt(saveBuffer, 8);
			counters2[0] = pcnt_left;
			int pitch2 = MathUtil.readInt(saveBuffer, 16);
			counters2[2] = pitch2;
			int amp = MathUtil.readInt(saveBuffer, 20);
			counters2[3] = amp;
			int lastLevelIndex2 = MathUtil.readShort(saveBuffer, 26);
			lastLevelIndex = lastLevelIndex2;
			int player_aim_index = MathUtil.readShort(saveBuffer, 28);
			lastHighlight = player_aim_index;
			int count = MathUtil.readShort(saveBuffer, 30);
			int index = 0;
			// Each spawn record is a count byte followed by that many little-endian 16-bit values;
			// index advances past 1 + 2*count bytes. Params[1] is the group id matched against the
			// saved records.
			while (index < spawnData.length) {
				int num_params = spawnData[index] & 255;
				short[] params = new short[num_params];
				int index2 = index + 1;
				for (int i = 0; i < num_params; i++) {
					params[i] = (short) ((spawnData[index2] & 255) | ((spawnData[index2 + 1] & 255) << 8));
					index2 += 2;
				}
				index = index2 + 0;
				short groupID = params[1];
				// Only entities whose group id appears among the saved records are spawned; a
				// spawn record with no match produces no actor. The break stops at the first
				// matching saved record.
				for (int k = 0; k < count; k++) {
					int idx = (k * 18) + 32;
					if (groupID == MathUtil.readShort(saveBuffer, idx + 0)) {
						Actor e = Actor.spawn(params[0], params);
						e.pixelX = 0;
						e.pixelY = 0;
						if (e.kind == 0) {
							player = (Hero) e;
							player.initState();
							player.initAnimation();
						}
						if (isMapFlagA() && e.kind == 33 && !e.isDisabled()) {
							bannerSprite = e;
						}
						if (e.kind == 37) {
							bufferSprite = e;
						}
						if (e.kind == 22 && e.params[2] > 0) {
							playerShadow = e;
						}
						// Positions are saved as signed shorts of pixel values. On level 3,
						// negative shorts are read back as unsigned (e.g. -100 becomes 65436), so
						// coordinates up to 65535 survive the round trip.
						if (currentLevel != 3) {
							e.posX = ((int) MathUtil.readShort(saveBuffer, idx + 2)) << 8;
							e.posY = ((int) MathUtil.readShort(saveBuffer, idx + 4)) << 8;
						} else {
							short tmep_x = MathUtil.readShort(saveBuffer, idx + 2);
							short tmep_y = MathUtil.readShort(saveBuffer, idx + 4);
							if (tmep_x < 0) {
								e.posX = (tmep_x + 65536) << 8;
							} else {
								e.posX = ((int) tmep_x) << 8;
							}
							if (tmep_y < 0) {
								e.posY = (65536 + tmep_y) << 8;
							} else {
								e.posY = ((int) tmep_y) << 8;
							}
						}
						short layerID = MathUtil.readShort(saveBuffer, idx + 6);
						e.state = MathUtil.readShort(saveBuffer, idx + 8);
						e.flags = MathUtil.readInt(saveBuffer, idx + 10);
						short aimIndex = MathUtil.readShort(saveBuffer, idx + 14);
						e.layer = MathUtil.readShort(saveBuffer, idx + 16);
						// Animation restore failures are swallowed so one bad record does not
						// abort loading the rest.
						try {
							if (e.kind >= 0 && e.kind < 100 && !e.isStaticKind(e.kind)) {
								e.restoreAnimation(layerID, aimIndex);
							}
						} catch (Exception e2) {
						}
						// The hero is moved to focusPoint when one is set, overriding the saved
						// position, and then re-attached to a rideable or nearby object according
						// to its saved state.
						if (e.kind == 0) {
							if (focusPoint != null) {
								e.posX = focusPoint.x;
								e.posY = focusPoint.y;
							}
							if (e.state == 57 || e.state == 58) {
								if (bannerSprite != null) {
									((Hero) e).attachTo(bannerSprite);
								} else {
									((Hero) e).attachTo(e.findNearbyOfType(e.posX, e.posY, 1, 1, true));
								}
							} else if (e.state == 60 || e.state == 61 || e.state == 62 || e.state == 70 || e.state == 71 || e.state == 72) {
								((Hero) e).attachTo(e.findNearby(e.posX, e.posY, 1, true));
							}
						} else if (e.kind == 38) {
							if (e.state == 1 || e.state == 2 || e.state == 5) {
								e.setPhase(1);
								e.params[12] = e.hitBox2[3];
							}
						} else if (e.kind == 15) {
							int foundIndex = e.findPropIndex(layerID);
							if (foundIndex >= 0) {
								int propX = Tables.levelParams[(foundIndex * 6) + 0];
								int propY = Tables.levelParams[(foundIndex * 6) + 1];
								e.params[11] = propX;
								e.params[12] = propY;
							} else {
								e.params[11] = -1;
								e.params[12] = -1;
							}
						} else if (e.kind == 20) {
							e.updateBounds();
							if (e.params[5] == 5) {
								e.path = Actor.findByKind(e.params[9]);
							}
						} else if (e.kind == 8) {
							e.state = 0;
						}
						break;
					}
				}
			}
			// Spawning follows spawn-data order, so actors are re-sorted by group id before
			// findEntityById's binary search is used.
			sortEntities(0);
			setCameraState(0);
		}
	}

	public static void clearMessage() {
		messageText = null;
	}

	public static void resetShake() {
		queuedDelay = 0;
		paddingLeft = 0;
		paddingTop = 0;
	}

	/**
	 * Each base key is widened with a second bit, e.g. 4 becomes 4|1024, so that either of the two
	 * codes counts as the key.
	 */
	public static boolean isKeyPressed(int key) {
		int tmp = key;
		if (tmp == 4) {
			tmp = 4 | 1024;
		} else if (tmp == 16) {
			tmp = 16 | 4096;
		} else if (tmp == 32) {
			tmp = 32 | 16384;
		} else if (tmp == 64) {
			tmp = 64 | 8192;
		} else if (tmp == 256) {
			tmp = 256 | 2048;
		}
		int k = tmp;
		return isPressed(k);
	}

	/**
	 * While the delay is positive the offsets flip sign every frame to produce a jitter; once it
	 * runs out they are zeroed. queuedDelay keeps decreasing below zero.
	 */
	private static void updateShake() {
		if (queuedDelay > 0) {
			paddingLeft = -paddingLeft;
			paddingTop = -paddingTop;
		} else {
			paddingLeft = 0;
			paddingTop = 0;
		}
		queuedDelay--;
	}

	public static void startEvent(int type) {
		clearPending();
		pendingEvent = type;
		dragging = true;
		eventDelay = 10;
	}

	public static void updateCamera2() {
		switch (cameraState) {
			case 0: {
				// The player is centred using half the 854x480 view (427, 240) before clamping and
				// anchoring.
				setScroll((player.posX >> 8) - 427, (player.posY >> 8) - 240);
				setCameraVelX(1);
				setCameraVelY(15);
				if (player.isRiding() || player.isDriving()) {
					setCameraState(7);
				} else {
					setCameraState(1);
				}
				clearFourSlots(alignments);
				clampCamera();
				layoutAnchors();
				setScroll(cameraFocusX, cameraFocusY);
				break;
			}
			case 1:
				updateCameraFollow();
				break;
			case 2:
				break;
			case 4:
			case 6:
				break;
			case 3:
			case 5:
				centerCameraOnPlayer();
				break;
			case 7:
				if (activeCutscene != null && activeCutscene.isRunning()) {
					cameraFocusX = (player.posX >> 8) - 213;
					cameraFocusY = (player.posY >> 8) - 360;
					break;
				}
				cameraFocusY = (player.posY >> 8) - 360;
				break;
			case 8:
				// Subtracts 400 pixels (102400 in 24.8 fixed point) before converting to pixels.
				cameraFocusX = (player.posX - 102400) >> 8;
				cameraFocusY = (player.posY >> 8) - 360;
				break;
			default:
				MathUtil.check(false, "Unknow Camera Type!!!!!");
				break;
		}
		if (hasFlag2(256) || hasFlag2(512) || hasFlag2(2048)) {
			layoutAnchors();
			updateScrollPosition();
			if (bannerSprite2 != null) {
				Sprite2.setLayerPosition(0, bannerSprite2.params[11], bannerSprite2.params[12]);
			} else {
				int fvx = cameraX2;
				int fvy = cameraY;
				if (hasFlag2(1)) {
					if (isMapFlagA()) {
						if (autoZoom) {
							mapSize[11]++;
						}
						fvx = mapSize[11] + marginLeft + paddingLeft;
					} else {
						fvx = cameraX2 / 5;
					}
					fvy = cameraY / 5;
				}
				Sprite2.setLayerPosition(0, fvx, fvy + ScriptTask.layerOffsetY);
			}
			Sprite2.setLayerPosition(1, cameraX2, cameraY + ScriptTask.layerOffsetY);
			if (hasFlag2(2048)) {
				Sprite2.setLayerPosition(4, cameraX2, cameraY + ScriptTask.layerOffsetY);
			}
			if (hasFlag2(2)) {
				Sprite2.setLayerPosition(2, cameraX2, cameraY + ScriptTask.layerOffsetY);
			}
		} else if (hasFlag2(1024)) {
			layoutAnchors();
			updateScrollPosition();
			if (activeCutscene == null || !player.hasFlag(536870912)) {
				// Layers 3 and 4 scroll at the mapSize[16] and mapSize[18] speeds and wrap by
				// their layer widths, so the offsets stay within one layer width as long as each
				// step is smaller than that width.
				mapSize[12] = mapSize[12] + mapSize[16];
				mapSize[14] = mapSize[14] + mapSize[18];
			}
			if (mapSize[12] >= Sprite2.getLayerWidth(3)) {
				mapSize[12] = mapSize[12] - Sprite2.getLayerWidth(3);
			}
			if (mapSize[14] >= Sprite2.getLayerWidth(4)) {
				mapSize[14] = mapSize[14] - Sprite2.getLayerWidth(4);
			}
			Sprite2.setLayerPosition(0, 0, cameraY);
			Sprite2.setLayerPosition(3, mapSize[12], cameraY);
			Sprite2.setLayerPosition(1, cameraX2, cameraY);
			Sprite2.setLayerPosition(4, mapSize[14], cameraY);
		}
		blockMask[1] = cameraY << 8;
		blockMask[0] = cameraX2 << 8;
		blockMask[3] = (cameraY + 480) << 8;
		blockMask[2] = (cameraX2 + 854) << 8;
		// Extended bounds reach 80% of the view beyond the top and left edges (384 and 683
		// pixels), 288 below and 683 to the right, all in 24.8 fixed point.
		cameraBoundsMax[1] = (cameraY - 80 * 480 / 100) << 8;
		cameraBoundsMax[0] = (cameraX2 - 80 * 854 / 100) << 8;
		cameraBoundsMax[3] = (cameraY + 480 + 288) << 8;
		cameraBoundsMax[2] = (cameraX2 + 854 + 683) << 8;
	}

	public static void updateCameraMode(int delta) {
		if (dragging) {
			eventDelay--;
			// The event fires exactly once, on the tenth update after startEvent, then the pending
			// state is cleared.
			if (eventDelay == 0) {
				dispatchKey(pendingEvent, delta);
				dragging = false;
				pendingEvent = -1;
				eventDelay = -1;
			}
		}
	}
}
