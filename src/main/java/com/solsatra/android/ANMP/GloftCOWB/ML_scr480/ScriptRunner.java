package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

public class ScriptRunner {
	public boolean busy;
	public short timer; // -2: done, -1: waiting, >=0: playing
	public boolean paused;
	public boolean suspended;
	public int seqIndex; // input frame table index
	public int[] trackOffsets; // per-track byte offset in current input slot
	public Actor target; // actor this input is attached to (for entity inputs)
	private boolean triggered;
	public boolean stopOnEnd; // auto-restart when seq ends
	public boolean flagToggleA; // toggled by input type 10
	public boolean trackDelta; // toggled by input type 11
	public int lastDelta;

	public boolean skipRequested; // skip when key held (set by input type 12)
	public int pendingSeq = -1; // restart with this seq after current ends
	int flagMask = 0; // key mask checked by the input prompt
	int stepIndex = -1; // current input prompt step, -1 when none
	boolean waitingFlag = false; // input prompt answered
	public static boolean cameraFollow = false;
	public static boolean skipInput = false;
	public static boolean cameraPending = false;
	/** Set when a script is loaded, cleared on the next update. */
	public static boolean running = false;
	public static int lastStep = -1;
	public static int verticalOffset = 0; // set by type 14, cleared by type 15
	public ScriptRunner() {
		this.seqIndex = -1;
		this.target = null;
		this.triggered = false;
		this.skipRequested = false;
		this.pendingSeq = -1;
	}

	public void load(int seq, Actor owner) {
		ScriptRunner cursor = this;
		cursor.target = owner;
		cursor.timer = -1;
		cursor.triggered = false;
		cursor.stopOnEnd = false;
		cursor.flagToggleA = false;
		cursor.trackDelta = false;
		cursor.lastDelta = 0;
		ScriptRunner.running = true;
		int seqIdx = seq;
		cursor.trackOffsets = new int[GameScene.frameTable[seqIdx].length];
		for (int track = 0; track < GameScene.frameTable[seqIdx].length; track++) {
			byte[] frame = GameScene.frameTable[seqIdx][track];
			// The trailing two bytes of each track hold the little-endian offset of its first
			// step.
			cursor.trackOffsets[track] = (frame[frame.length - 2] & 0xFF) + ((frame[frame.length - 1] & 0xFF) << 8);
		}
		cursor.seqIndex = seqIdx;
	}

	/// Applies a property change to an actor
	public void applyProperty(Actor target, int prop, int value) {
		switch (prop) {
		case 0: // set layer
			if (value >= 0)
				target.layer = value;
			break;
		case 1: // toggle flag bits
			switch (value) {
			case 0:
				if ((target.flags2 & 65536) == 0)
					target.flags2 |= 65536;
				else
					target.flags2 &= ~65536;
				break;
			case 1:
				if ((target.flags2 & 32) == 0)
					target.flags2 |= 32;
				else
					target.flags2 &= ~32;
				break;
			case 2:
				if ((target.flags2 & 32) == 0)
					target.flags2 |= 32;
				else
					target.flags2 &= ~32;
				if ((target.flags2 & 16) == 0)
					target.flags2 |= 16;
				else
					target.flags2 &= ~16;
				break;
			case 3:
				target.flags2 &= ~32;
				target.flags2 &= ~16;
				target.flags2 |= 8;
				target.flags2 |= 4;
				break;
			}
			break;
		case 2: // kill/destroy object
			target.kill();
			break;
		case 3: // reset animation
			target.resetMotion();
			break;
		case 4: // set toggle flag on controller
			target.setToggle(value > 0);
			break;
		}
	}

	/**
	 * Execute one opcode of 100 or above. Runs only on the step's tick, or for
	 * opcode 110 while an input prompt is active. Returns the number of argument
	 * bytes that follow the opcode byte.
	 */
	int runOpcode(int op, byte[] seqData, int pos, int timer, int timerEnd) {
		int dsLen = GameScene.mapId(op);

		// Every opcode except 110 acts only on the step's own tick; 110 also runs on earlier ticks
		// while a prompt step is set, so the prompt can poll keys before the step ends. The size
		// is returned either way so the caller skips the arguments.
		if ((stepIndex < 0 || op != 110) && timer != timerEnd)
			return dsLen;

		switch (op) {
		case 100: { // set object property
			short objId = (short) ((seqData[pos] & 0xFF) + ((seqData[pos + 1] & 0xFF) << 8));
			pos += 2;
			short prop = (short) ((seqData[pos] & 0xFF) + ((seqData[pos + 1] & 0xFF) << 8));
			pos += 2;
			short val = (short) ((seqData[pos] & 0xFF) + ((seqData[pos + 1] & 0xFF) << 8));
			pos += 2;
			Actor targetActor = GameScene.findActor(objId);
			if (targetActor != null) {
				applyProperty(targetActor, prop, val);
			}
			break;
		}
		case 102: { // show dialog text: objectId, type, textIdx, ty, tx
			short objId = (short) ((seqData[pos] & 0xFF) + ((seqData[pos + 1] & 0xFF) << 8));
			pos += 2;
			boolean isDialog = ((seqData[pos] & 0xFF) == 1);
			pos += 1;
			short textIdx = (short) ((seqData[pos] & 0xFF) + ((seqData[pos + 1] & 0xFF) << 8));
			pos += 2;
			short ty = (short) ((seqData[pos] & 0xFF) + ((seqData[pos + 1] & 0xFF) << 8));
			pos += 2;
			short tx = (short) ((seqData[pos] & 0xFF) + ((seqData[pos + 1] & 0xFF) << 8));
			pos += 2;

			Actor textTarget = GameScene.findActor(objId);
			if (textTarget == null) {
				// screen-level dialog
				if (GameScene.overlay != null) {
					GameScene.overlay.free();
					GameScene.overlay.clearSprites();
					GameScene.overlay = null;
				}
				if (!suspended) {
					GameScene.overlay = new DialogueBox();
					GameScene.overlay.setup(null, GameScene.sprites[6], isDialog, textIdx, ty, tx);
				}
			} else {
				// actor-attached text
				if (textTarget.animator != null) {
					textTarget.animator.free();
					textTarget.animator = null;
				}
				textTarget.animator = new DialogueBox();
				textTarget.animator.setup(textTarget, GameScene.sprites[6], isDialog, textIdx, ty, tx);
			}
			break;
		}
		case 103: { // set player facing toward object: objId
			short objId = (short) ((seqData[pos] & 0xFF) + ((seqData[pos + 1] & 0xFF) << 8));
			pos += 2;
			Actor fTarget = GameScene.findActor(objId);
			if (fTarget != null) {
				if (fTarget.kind == 33 || fTarget.kind == 1 || fTarget.kind == 36) {
					GameScene.player.attachRider(fTarget);
					break;
				}
			}
			break;
		}
		case 105: { // set player flag: objId, flag(0/1)
			short objId = (short) ((seqData[pos] & 0xFF) + ((seqData[pos + 1] & 0xFF) << 8));
			pos += 2;
			short flag = (short) ((seqData[pos] & 0xFF) + ((seqData[pos + 1] & 0xFF) << 8));
			pos += 2;
			Actor shieldTarget = GameScene.findActor(objId);
			// findActor may return null when no actor has this id.
			if (shieldTarget != null && shieldTarget.kind == 0) {
				GameScene.player.wasGrabbing = (flag == 1);
			}
			break;
		}
		case 106: { // set player visual: type, value
			short type = (short) ((seqData[pos] & 0xFF) + ((seqData[pos + 1] & 0xFF) << 8));
			pos += 2;
			short vVal = (short) ((seqData[pos] & 0xFF) + ((seqData[pos + 1] & 0xFF) << 8));
			pos += 2;
			if (type == 1) {
				GameScene.setScale(vVal);
			} else {
				GameScene.endBoost();
			}
			break;
		}
		case 107: { // camera lock: type, value
			short type = (short) ((seqData[pos] & 0xFF) + ((seqData[pos + 1] & 0xFF) << 8));
			pos += 2;
			short vVal = (short) ((seqData[pos] & 0xFF) + ((seqData[pos + 1] & 0xFF) << 8));
			pos += 2;
			if (type == 1) {
				GameScene.g_cameraFollows = true;
			} else {
				GameScene.g_cameraFollows = false;
			}
			break;
		}
		case 109: { // start input prompt: step
			int arg = (seqData[pos] & 0xFF) + ((seqData[pos + 1] & 0xFF) << 8);
			pos += 2;
			lastStep = arg; // remember the step for follow-up triggered inputs
			if (lastStep == 5) {
				GameScene.player.pendingAction = 26;
			}
			stepIndex = arg;

			this.flagMask = 1 << arg; // bit for given step
			// Key 0x5C plus the step picks the target shown for this prompt; it is placed at the
			// screen center 240,160.
			if (GameScene.player.assignTarget(stepIndex + 0x5C,  GameScene.player.posX, GameScene.player.posY)) {
				GameScene.player.markHeld();
				GameScene.player.target.screenX = 240; // center of screen
				GameScene.player.target.screenY = 160;
				GameScene.player.target.posFromScreen();
			}
			waitingFlag = false;
			// Some single-step bits are widened to a two-bit mask, so either of two keys answers
			// that prompt; for example step 2 gives 4, widened to 1028 (4 | 1024).
			if (flagMask == 4) {
				flagMask = 1028;
			} else if (flagMask == 256) {
				flagMask = 2304;
			} else if (flagMask == 16) {
				flagMask = 4112;
			} else if (flagMask == 64) {
				flagMask = 8256;
			} else if (flagMask == 32) {
				flagMask = 16416;
			}
			break;
		}
		case 110: { // conditional: arg, nextEvent
			int arg = (seqData[pos] & 0xFF) + ((seqData[pos + 1] & 0xFF) << 8);
			pos += 2;
			int nextEvent = (seqData[pos] & 0xFF) + ((seqData[pos + 1] & 0xFF) << 8);
			pos += 2;
			if (!waitingFlag && stepIndex >= 0) {
				if ( GameScene.player.assignTarget(stepIndex + 0x5C, GameScene.player.posX, GameScene.player.posY)) {
					GameScene.player.markHeld();
				}
				GameScene.player.target.screenX = 240; // center
				GameScene.player.target.screenY = 160;
				GameScene.player.target.posFromScreen();
			}
			// Before the step's tick: check the prompt's keys
			if (timer < timerEnd && stepIndex < 10) {

					// Once answered, waitingFlag stays set and stepIndex is -1, so later ticks
					// neither poll keys again nor run this case early.
					if (!waitingFlag) { // Only check ONCE
						if (GameScene.isKeyHeld(flagMask)) {
							waitingFlag = true;
							stepIndex = -1;
							GameScene.debugMode = false;
							GameScene.player.unmarkHeld();
						}
				}
			}
			// On the step's tick: continue with the answered or the default event

			if (timer == timerEnd) {
				lastStep = -1;
				GameScene.player.pendingAction = -1;
				GameScene.debugMode = false;
				GameScene.player.unmarkHeld();
				// An answered prompt continues with arg, otherwise with nextEvent; values outside
				// 1-59999 start nothing.
				if (waitingFlag) {
					GameScene.playSound(39);
					if (arg > 0 && arg < 60000) {
						if (GameScene.currentDialog != null) {
							GameScene.currentDialog.stop();
							GameScene.currentDialog = null;
						}
						stepIndex = -1;
						GameScene.currentDialog = new ScriptRunner();
						// findSlot returns -1 when no entry matches, and start passes that
						// straight to load.
						int dialogIdx = ScriptRunner.findSlot(arg);
						GameScene.currentDialog.start(dialogIdx);
						GameScene.currentDialog.resume();
						Actor.frameCounter = 0;
					}
				} else if (nextEvent > 0 && nextEvent < 60000) {
					if (GameScene.currentDialog != null) {
						GameScene.currentDialog.stop();
						GameScene.currentDialog = null;
					}
					stepIndex = -1;

					// Create new dialog
					GameScene.currentDialog = new ScriptRunner();
					int dialogIdx = ScriptRunner.findSlot(nextEvent);
					GameScene.currentDialog.start(dialogIdx);
					GameScene.currentDialog.resume();

					// Reset animation frame counter
					Actor.frameCounter = 0;

				}
			}
			break;
		}

		case 112: { // set selection indices
			int selA = (seqData[pos] & 0xFF) + ((seqData[pos + 1] & 0xFF) << 8);
			pos += 2;
			int selB = (seqData[pos] & 0xFF) + ((seqData[pos + 1] & 0xFF) << 8);
			pos += 2;

			// Store selection indices for options menu (type in param fields)
			this.optionA = selA;
			this.optionB = selB;
			this.menuMode = true;
			break;
		}

			case 113: { // camera follow: objId, offX, offY
				int unlockKind = (seqData[pos] & 0xFF) + ((seqData[pos + 1] & 0xFF) << 8);
				pos += 2;
				int offX = (seqData[pos] & 0xFF) + ((seqData[pos + 1] & 0xFF) << 8);
				pos += 2;
				int offY = (seqData[pos] & 0xFF) + ((seqData[pos + 1] & 0xFF) << 8);
				pos += 2;
				Actor camTarget = GameScene.findActor(unlockKind);
				if (camTarget == null) {
					// Reset all camera tracking
					cameraFollow = false;
					cameraPending = false;
				} else if (camTarget.kind == 0) {
					// Lock camera to player
					cameraFollow = true;
					GameScene.player.cameraOffsetX = (offX << 8);
					GameScene.player.cameraOffsetY = (offY << 8);
				}
				break;
			}

				case 114: // trigger event
					if (!suspended) {
						int eventId = (seqData[pos] & 0xFF) + ((seqData[pos + 1] & 0xFF) << 8);
						pos += 2;
						GameScene.playSound(eventId);
					}
					break;
			case 115: { // scrollX, scrollY
				int scrollX = (seqData[pos] & 0xFF) + ((seqData[pos + 1] & 0xFF) << 8);
				pos += 2;
				int scrollY = (seqData[pos] & 0xFF) + ((seqData[pos + 1] & 0xFF) << 8);
				pos += 2;
				GameScene.playLoadingIcon(scrollX, scrollY);
				break;
			}

			case 116: { // set player slot: frameSlot
				int HUDIcon = (seqData[pos] & 0xFF) + ((seqData[pos + 1] & 0xFF) << 8);
				pos += 2;
				GameScene.player.setSlot(HUDIcon);
				break;
			}

				case 117: { // set player form: count
						int splineCount = (seqData[pos] & 0xFF) + ((seqData[pos + 1] & 0xFF) << 8);
						pos += 2;
						GameScene.player.setForm(splineCount);
						break;
				}

					case 118: { // set animation speed index: speedId
						int speedId = (seqData[pos] & 0xFF) + ((seqData[pos + 1] & 0xFF) << 8);
						pos += 2;
						GameScene.player.setSpeedPreset(speedId);
						break;
					}
		}
		return dsLen;
	}

	public static int findSlot(int seqIdx) {
		for (int i = 0; i < GameScene.frameOffsets.length; i++) {
			if (GameScene.frameOffsets[i] == seqIdx) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * Search all input frames for a track whose first byte is 2 and whose
	 * uint16 LE key at bytes 2-3 matches `key`.
	 * @return input frame index, or -1 if not found
	 */
	public static int findSequenceByKey(int key) {
		for (int seq = 0; seq < GameScene.frameTable.length; seq++) {
			for (int track = 0; track < GameScene.frameTable[seq].length; track++) {
				byte[] frame = GameScene.frameTable[seq][track];
				if (frame[0] == 2) {
					int entryKey = (frame[2] & 0xFF) + ((frame[3] & 0xFF) << 8);
					if (entryKey == key)
						return seq;
				}
			}
		}
		return -1;
	}
	/**
	 * Load a script from input frame index without playing it yet
	 */
	public void start(int seqIdx) {
		load(seqIdx, null);
	}
	/**
	 * Play the loaded script from its first tick
	 */
	public void resume() {
		this.suspended = false;
		this.timer = 0;
	}
	public void restart() {
		this.busy = false;
		this.skipRequested = false;
		this.load(this.seqIndex, this.target);
		this.timer = 0;
	}
	public void stop() {
		this.busy = false;
		this.skipRequested = false;
		this.suspended = false;
		this.timer = -2;
		// Only the runner held in Game.currentDialog clears the cursor object.
		if (GameScene.currentDialog == this) {
			GameScene.cursorObject = null;
		}
		// The mode restored depends on the kind of the player's carrier; state 74 skips the
		// restore.
		if (this.triggered && GameScene.player != null && GameScene.player.state != 74) {
			if (GameScene.player != null && GameScene.player.carrier != null && GameScene.player.carrier.kind == 33) {
				GameScene.setMode(7);
				GameScene.clearScores(GameScene.cameraLocks);
			} else if (GameScene.player != null && GameScene.player.carrier != null && GameScene.player.carrier.kind == 36) {
				GameScene.setMode(8);
				GameScene.clearScores(GameScene.cameraLocks);
			} else {
				GameScene.setMode(1);
				GameScene.clearScores(GameScene.cameraLocks);
				GameScene.updateCameraOffset();
			}
		}
		// With stopOnEnd set the script reloads and plays from tick 0 instead of ending, so it
		// loops until stopOnEnd is cleared.
		if (this.stopOnEnd) {
			this.restart();
		} else {
			this.trackOffsets = null;
			this.target = null;
		}
	}
	public void pause() {
		this.paused = true;
		this.busy = true;
	}
	public void unpause() {
		this.paused = false;
		this.busy = false;
	}
	public boolean isPlaying() {
		return this.seqIndex >= 0 && this.timer >= 0;
	}
	public boolean isDone() {
		if (this.seqIndex < 0)
			return true;
		return this.timer == -2;
	}
	// =========================================================================
	// Main update — plays back command data from frame file
	// =========================================================================
	public boolean menuMode = false;
	private int optionA = -1;
	private int optionB = -1;
	public int selection = 1;
	public void update() {
		ScriptRunner.running = false;
		if (this.menuMode) {
			updateMenu();
			return;
		}

		// A paused runner still advances when suspended.
		if (this.paused && !this.suspended)
			return;

		this.pendingSeq = -1;
		boolean allTracksDone = true;
		Actor target = null;
		// actor looked up by commands 34-36
		Actor scriptActor = null;

		// Skip-held check
		if (this.skipRequested && GameScene.isKeyHeld(0x10000)) {
			GameScene.playSound(12);
			this.suspended = true;
			GameScene.resetKeys();
		}

		if (this.seqIndex < 0 || this.timer < 0)
			return;

		byte[][] frame = GameScene.frameTable[this.seqIndex];
		int currentTick = this.timer;

		// In half-speed mode the script only advances on frames divisible by Game.scaleDivisor;
		// while suspended it runs every frame.
		if (this.suspended || !GameScene.halfSpeed || MathUtil.frameCount % GameScene.scaleDivisor == 0) {
			this.timer++;

			for (int track = 0; track < frame.length; track++) {
				target = null;
				byte[] cmds = frame[track];

				if (this.trackOffsets[track] >= cmds.length - 2)
					continue;

				// Resolve target for animation commands
				int pos = 0;
				int cmdType = cmds[pos++] & 0xFF;
				int cmdSub = cmds[pos++] & 0xFF;
				switch (cmdType) {
				case 1: // camera track
					GameScene.setMode(2);
					this.triggered = true;
					break;
				case 2: { // actor track
					int objKind = (cmds[pos++] & 0xFF) + ((cmds[pos++] & 0xFF) << 8);
					if (this.target != null)
						target = this.target;
					else
						target = GameScene.findActor(objKind);
					if (currentTick == 0 && target != null) {
						// On the first tick, bits 0 and 1 of the actor's flags are cleared.
						target.flags2 &= ~3;
					}
					break;
				}
				case 3: { // actor spawned by this script
					int spawnX = (int) (short) ((cmds[pos++] & 0xFF) + ((cmds[pos++] & 0xFF) << 8));
					// A spawned actor's key packs the signed 16-bit argument in the upper bits,
					// the sequence index in bits 8-15 and the track in bits 0-7.
					int objKind = (spawnX << 16) + (this.seqIndex << 8) + track;
					if (this.target != null)
						target = this.target;
					else
						target = GameScene.findActor(objKind);
					break;
				}
				default:
					break;
				}

				// === STEP READ HEADER ===
				int stepDelta = (short) ((cmds[this.trackOffsets[track]] & 0xFF) + ((cmds[this.trackOffsets[track] + 1] & 0xFF) << 8));
				pos = this.trackOffsets[track] + 2;
				int commandCount = cmds[pos++];

				short endTime = -1;
				int targetX = 0, targetY = 0;

				for (int c = 0; c < commandCount; c++) {
					int opcode = cmds[pos++];

					if (opcode >= 100) {
						// runOpcode returns the argument length from Game.opcodeSize, not from how
						// far it read, so that table must match each opcode's byte layout or every
						// following command in the track is misread.
						pos += this.runOpcode(opcode, cmds, pos, currentTick, stepDelta);
						// Opcode 110 ends all tracks via return
						if (opcode == 110 && currentTick == stepDelta && this.isDone())
							return;
						continue;
					}

					switch (opcode) {
					case 11: // move target (camera clamped)
					case 12: // move target (camera clamped, screen-center relative)
					case 21: // move target
					case 31: // move target
					case 41: // move target
						int posX, posY;
						if (GameScene.currentState != 3) {
							posX = (short) ((cmds[pos++] & 0xFF) + ((cmds[pos++] & 0xFF) << 8));
							posY = (short) ((cmds[pos++] & 0xFF) + ((cmds[pos++] & 0xFF) << 8));
						} else {
							posX = (cmds[pos++] & 0xFF) + ((cmds[pos++] & 0xFF) << 8);
							posY = (cmds[pos++] & 0xFF) + ((cmds[pos++] & 0xFF) << 8);
						}
						// The arguments are read before this check so pos stays aligned when the
						// step is skipped.
						if (currentTick > stepDelta) {
							break; // step already passed
						}
						// Type 12 positions are relative to the screen center
						if (opcode == 12) {
							posX -= 240;
							posY -= 160;
						}
						// Camera targets are clamped to bounds (types 11, 12)
						if (opcode == 11 || opcode == 12) {
							targetX = GameScene.clamp(posX, GameScene.cameraOffsets[7], GameScene.cameraOffsets[8]);
							targetY = GameScene.clamp(posY, GameScene.cameraOffsets[9], GameScene.cameraOffsets[10]);
							endTime = (short) stepDelta;
						} else {
							targetX = posX;
							targetY = posY;
							endTime = (short) stepDelta;
						}
						break;

					case 22: // set animation frame
					case 32: // set animation frame
					case 42: // set animation frame
						// Before the step's tick only the argument byte is skipped; the frame id
						// is applied on every tick from the step's tick on until the offset moves
						// past it.
						if (stepDelta > currentTick) {
							pos++;
							break;
						}
						// The frame byte is signed in Java, so negatives are shifted into 0-255;
						// for example -2 becomes 254.
						int frameId = cmds[pos++];
						if (frameId < 0)
							frameId += 256;
						if (target != null)
							target.setAnimation(frameId, -1);
						break;

					case 43: // flag additions
					case 23: // flag additions
						if (stepDelta > currentTick) {
							pos += 4;
							break;
						}
						int buffTypeAdd = (cmds[pos++] & 0xFF) + ((cmds[pos++] & 0xFF) << 8)
								+ ((cmds[pos++] & 0xFF) << 16) + ((cmds[pos++] & 0xFF) << 24);
						if (target != null) {
							target.flags2 |= buffTypeAdd;
							target.syncFlipFlag();
						}
						break;

					case 44: // flag removal
					case 24: // flag removal (same)
						if (stepDelta > currentTick) {
							pos += 4;
							break;
						}
						int buffTypeRem = (cmds[pos++] & 0xFF) + ((cmds[pos++] & 0xFF) << 8)
								+ ((cmds[pos++] & 0xFF) << 16) + ((cmds[pos++] & 0xFF) << 24);
						if (target != null) {
							target.flags2 &= ~buffTypeRem;
						}
						break;
					case 25: // set property
						// On other ticks only the four argument bytes are skipped.
						if (stepDelta == currentTick) {
							int propId = (cmds[pos++] & 0xFF) + ((cmds[pos++] & 0xFF) << 8);
							int value = (cmds[pos++] & 0xFF) + ((cmds[pos++] & 0xFF) << 8);
							if (target != null) {
								applyProperty(target, propId, value);
							}
						} else {
							pos += 4;
						}
						break;
					case 34:
					case 35:
					case 36:
							int targetKind = (cmds[pos++] & 0xFF) + ((cmds[pos++] & 0xFF) << 8);
							if (this.target != null) {
								scriptActor = this.target;
							} else {
								scriptActor = GameScene.findActor(targetKind);
							}
					// Opcodes 34-36 fall through after reading their target, so they parse the
					// same 1-3 parameters as 37-39. paramCount is (opcode - 34) % 3 + 1: 34 or 37
					// give 1, 35 or 38 give 2, 36 or 39 give 3.
					case 37:
					case 38:
					case 39:
						int paramCount = (opcode - 34) % 3 + 1; // 1, 2, or 3
						int p1 = -1, p2 = -1, p3 = -1;
						if (paramCount >= 1) {
							p1 = (cmds[pos++] & 0xFF) + ((cmds[pos++] & 0xFF) << 8);
						}
						if (paramCount >= 2) {
							p2 = (cmds[pos++] & 0xFF) + ((cmds[pos++] & 0xFF) << 8);
						}
						if (paramCount >= 3) {
							p3 = (cmds[pos++] & 0xFF) + ((cmds[pos++] & 0xFF) << 8);
						}


						if (scriptActor != null) {
							// The actor found is cleared here so it does not carry over to the
							// next command of the same update.
							scriptActor = null; // a found actor skips this command
							break;
						}

						if (currentTick <= stepDelta && paramCount == 3 && p1 == 8) {
							target = GameScene.findActor(p2);
							// Per-frame: param[12] += (value - param[12]) / remaining_a
							int remaining_a = stepDelta - currentTick + 1;
							if (target != null && target.kind == 0) {
								int cp = target.params[12];
								target.params[12] = cp + (p3 - target.params[12]) / remaining_a;
							} else if (target != null && target.kind == 1) {
								int cp = target.params[1];
								target.params[1] = cp + (p3 - target.params[1]) / remaining_a;
							} else if (target != null && target.kind == 33) {
								int cp = target.params[0];
								target.params[0] = cp + (p3 - target.params[0]) / remaining_a;
							}
							break;
						}

						if (currentTick <= stepDelta && paramCount == 3 && p1 == 6) { // Interpolate cameraY
							int remaining = stepDelta - currentTick + 1;
							int current = GameScene.cameraY;
							GameScene.cameraY = current + (p2 - GameScene.cameraY) / remaining;
							break;
						}

						// On the step's tick: dispatch one-shot commands
						if (stepDelta == currentTick) {
							runCommand(p1, p2, p3, paramCount);
							// After launching a new dialog with no actor (x <= 0), this runner may
							// have been stopped and replaced, so the update ends at once.
							if (p1 == 2 && p2 <= 0 && paramCount == 3)
								return;
						}
						break;

					}
				}

				// === PER-FRAME INTERPOLATION (end of step) ===
				if (stepDelta == currentTick) {
					// Both branches store pos, so the offset moves to the next step on the step's
					// tick and also if the tick was already passed.
					this.trackOffsets[track] = pos;
				} else if (stepDelta < currentTick) {
					this.trackOffsets[track] = pos;
				}

				if (this.trackOffsets[track] < cmds.length - 2) {
					allTracksDone = false;
				}

				if (endTime >= 0) {
					// Position interpolation: current += (target - current) / remaining
					if (cmdType == 1) {
						int curX = GameScene.cameraX2;
						int curY = GameScene.cameraY2;
						// The same remaining-ticks division as above, applied to the camera origin
						// for camera tracks (type 1).
						GameScene.setOrigin(curX + (targetX - curX) / (endTime - currentTick + 1),
								   curY + (targetY - curY) / (endTime - currentTick + 1));
					} else if (target != null) {
						if ((cmdSub & 1) != 0) {
							// Smooth movement toward the target
							int dX = (targetX - (target.posX >> 8)) / (endTime - currentTick + 1);
							int dY = (targetY - (target.posY >> 8)) / (endTime - currentTick + 1);
							if (trackDelta)
								lastDelta = dX;
							target.posX += (dX << 8);
							target.posY += (dY << 8);
						} else if (currentTick == endTime) {
							// Jump to the target at the step's end
							if (trackDelta)
								lastDelta = targetX;
							target.posX = (targetX << 8);
							target.posY = (targetY << 8);
						}
					}
				}
			}

			if (allTracksDone) {
				this.stop();
			}

			// A restart requested by case 2 of runCommand on this runner's own effect waits until
			// all tracks have run, so the running track arrays are not swapped mid-loop.
			if (this.pendingSeq != -1) {
				this.stop();
				this.start(this.pendingSeq);
				this.resume();
			}
		}
	}
	void drawMenu(Graphics g) {
		if (GameScene.currentDialog.menuMode) {
			int frameA = this.selection == 0 ? 1 : 0;
			GameScene.sprites[4].drawFrame(g, frameA + 112, 0, 180, 160, 0);
			GameScene.sprites[6].drawString(g, GameScene.getText(6), 180, 160, 3);
			int frameB = this.selection == 1 ? 1 : 0;
			GameScene.sprites[4].drawFrame(g, frameB + 112, 0, 300, 160, 0);
			GameScene.sprites[6].drawString(g, GameScene.getText(7), 300, 160, 3);
		}
	}
	void updateMenu() {
		int selectedType = -1;
		// The key mask for toggling is tested every update, so a held key flips the selection once
		// per update.
		if (GameScene.isKeyHeld(12368)) {
			this.selection = (this.selection == 1) ? 0 : 1;
		}
		// Handle confirm keys
		if (GameScene.isKeyHeld(49184)) {
			GameScene.playSound(12);
			if (this.selection == 0) {
				selectedType = this.optionA;
				this.menuMode = false;
			} else {
				selectedType = this.optionB;
				this.menuMode = false;
			}
		}
		// Only values from 1 to 59999 start a new dialog; a menu value of 0 or less just closes
		// the menu.
		if (selectedType > 0 && selectedType < 60000) {
			if (GameScene.currentDialog != null) {
				GameScene.currentDialog.stop();
				GameScene.currentDialog = null;
			}
			GameScene.currentDialog = new ScriptRunner();
			int dialogIdx = ScriptRunner.findSlot(selectedType);
			GameScene.currentDialog.start(dialogIdx);
			GameScene.currentDialog.resume();
			Actor.frameCounter = 0;
		}
	}

	void runCommand(int cmd, int x, int y, int framesLeft) {
		if (framesLeft == 1) {
			switch (cmd) {
			case 1: // restart when finished
				this.stopOnEnd = true;
				break;
			case 2: // clear pending state
				GameScene.clearPending();
				if (GameScene.currentDialog != null && GameScene.currentDialog == this) {
					GameScene.player.velX = 0; // Stop movement
					GameScene.player.velY = 0;
				}
				break;
			case 3: // advance script step
				GameScene.advanceStep();
				break;
			case 4: // drop carried actor and reset player
				GameScene.player.resetMotion();
				GameScene.player.carrier = null;
				GameScene.player.resetPose();
				GameScene.player.setState(1);
				GameScene.setMode(1);
				GameScene.cameraY = 0;
				break;
			case 5: // start press phase
				GameScene.startPressPhase();
				break;
			case 6: // start release phase
				GameScene.startReleasePhase();
				break;
			case 7: // toggle player input
				GameScene.player.inputEnabled = !GameScene.player.inputEnabled;
				break;
			case 8: // show loading
				GameScene.showLoading();
				break;
			case 9: // open options
				GameScene.openChoiceScreen();
				break;
			case 10: // toggle flagToggleA
				this.flagToggleA = !this.flagToggleA;
				break;
			case 11: // toggle delta tracking
				this.trackDelta = !this.trackDelta;
				break;
			case 12: // allow skipping
				this.skipRequested = true;
				break;
			case 14: // release carrier and reset counters
				if (GameScene.player != null && GameScene.player.carrier != null) {
					GameScene.player.carrier = null;
				}
				GameScene.counterU = 0;
				GameScene.counterV = 0;
				break;
			case 15: // show panel
				if (GameScene.player != null)
					GameScene.player.showPanel(true);
				break;
			case 16: // clear actors
				GameScene.resetShake();
				break;
			case 19:
				GameScene.triggerSpecial();
				break;
			case 20:
				GameScene.player.params[12] = 100;
				break;
			case 21: // drop carried actor
				GameScene.player.resetMotion();
				break;
			case 22: // drop carried actor:
				GameScene.player.resetMotion();
				GameScene.player.heightOffset = 0; // clear lift
				if (GameScene.player.carrier != null)
					GameScene.player.carrier.blockingActor = null;
				GameScene.player.carrier = null;
				GameScene.player.setState(1);
				break;
			case 23: // move sprT to the screen center and enter state 74
				GameScene.player.resetMotion();
				GameScene.targetMarker.posX = (GameScene.cameraX2 + 240) << 8;
				GameScene.targetMarker.posY = (GameScene.cameraY2 + 160) << 8;
				GameScene.player.setState(74);
				break;
			}
		} else if (framesLeft == 2) {
			switch (cmd) {
			case 1: // set mode
				if (x == 0)
					GameScene.setMode(0);
				else if (x == 1)
					GameScene.setMode(1);
				else if (x == 2)
					GameScene.setMode(3);
				else if (x == 3)
					GameScene.setMode(5);
				break;
			case 2: // set viewport x
				GameScene.viewOffsetX = MathUtil.scaleValue(x);
				break;
			case 3: // set viewport y
				GameScene.viewOffsetY = MathUtil.scaleValue(x);
				break;
			case 4:
				GameScene.player.takeHit(null, x, 0);
				break;
			case 5: // set sound option
				GameScene.showToast(x);
				break;
			case 7:
				if (x == 0)
					GameScene.player.setState(76);
				else
					GameScene.player.setState(75);
				break;
			case 8: // set or clear bit 0x10 on kind-13 effects
				if (x == 0) {
					for (int i = 0; i < GameScene.effectCount; i++) {
						if (GameScene.bulletPool[i].kind == 13) {
							GameScene.bulletPool[i].flags2 |= 16;
						}
					}
				} else {
					for (int i = 0; i < GameScene.effectCount; i++) {
						if (GameScene.bulletPool[i].kind == 13) {
							GameScene.bulletPool[i].flags2 &= ~16;
						}
					}
				}
				break;
			case 9: // apply item
				Actor.applyItem(x);
				break;
			case 10: // set player param 1, scaled by difficulty
				if (x > 0)
					GameScene.player.params[1] = x;
				// Difficulty 0 doubles the value and 2 halves it; any other difficulty leaves it
				// as set.
				if (GameScene.difficulty == 0) {
					GameScene.player.params[1] *= 2;
				} else if (GameScene.difficulty == 2) {
					GameScene.player.params[1] >>= 1;
				}
				break;
			case 11:
				if (x == 1) {
					GameScene.setFadeColor(0, 127);
				} else
					GameScene.clearFadeColor();
				break;
			case 12: // free the dialog box of an actor or the screen
				Actor se = GameScene.findActor(x);
				if (se == null) {
					if (GameScene.overlay != null) {
						GameScene.overlay.free();
						GameScene.overlay.clearSprites();
						GameScene.overlay = null;
					}
					break;
				}
				if (se.animator != null) {
					se.animator.free();
					se.animator = null;
				}
				break;
			case 14: // store value
				verticalOffset = x;
				break;
			case 15: // Clear stored value
				verticalOffset = 0;
				break;
			}
		} else if (framesLeft == 3) {
			switch (cmd) {
			case 0:
				if (this.suspended)
					return;
				GameScene.runStep(x << 8, y << 8, 0, true, true, true, true);
				break;
			case 1:
				if (this.suspended)
					return;
				GameScene.runStep(x << 8, y << 8, -(1), false, true, false, true);
				break;
			case 2: { // launch dialog/event
				if (x <= 0) {
					// Close current dialogue, but preserve suspendFlag for the new one.
					boolean wasSuspended = this.suspended;
					if (GameScene.currentDialog != null) {
						GameScene.currentDialog.stop();
						GameScene.currentDialog = null;
					}
					if (y > 0) {
						GameScene.currentDialog = new ScriptRunner();
						int idx = ScriptRunner.findSlot(y);
						GameScene.currentDialog.start(idx);
						GameScene.currentDialog.resume();
						GameScene.currentDialog.suspended = wasSuspended;
						Actor.frameCounter = 0;
					}
				} else {
					Actor se2 = GameScene.findActor(x);
					if (se2 != null) {
						if (se2.effect != null) {
							if (se2.effect != this) {
								se2.effect.stop();
							}
						} else {
							se2.effect = new ScriptRunner();
						}
						if (y > 0) {
							int idx = ScriptRunner.findSlot(y);
							// A runner cannot reload itself while it plays its own tracks, so the
							// slot is stored and applied at the end of update.
							if (se2.effect == this) {
								this.pendingSeq = idx;
							} else {
								se2.effect.start(idx);
								se2.effect.resume();
							}
						} else {
							se2.effect = null;
						}
					}
				}
				break; }
			case 3: // set param 33 on a kind-1 actor
				Actor se3 = GameScene.findActor(x);
				if (se3 != null && se3.kind == 1) {
					se3.params[33] = y;
				}
				break;
			case 4:
				GameScene.countEq = x;
				GameScene.countEr = y;
				break;
			case 5:
				if (this.suspended) {

				}
				break;
			case 9:
				if (this.suspended) {

				}
				break;
			case 10: // set race timer (seconds × 1000 ms)
				Actor.raceTime = x * 1000;
				break;
			case 11:
				GameScene.startShake(2, 4, x);
				break;
			case 12: // free the actor's dialog box
				Actor se4 = GameScene.findActor(x);
				if (se4 != null && se4.animator != null) {
					se4.animator.free();
					se4.animator = null;
				}
				break;
			case 19:
				GameScene.runStep(x << 8, y << 8, 32, false, true, false, false);
				break;
			case 20: // set param 30 on a kind-1 actor
				Actor se5 = GameScene.findActor(x);
				if (se5 != null && se5.kind == 1) {
					se5.params[30] = y;
				}
				break;
			case 22: // apply step, clamped per actor kind
				Actor se11 = GameScene.findActor(x);
				if (se11 != null) {
					switch (se11.kind) {
					case 0:
						// The step is capped at one below the actor's limit parameter, for example
						// a limit of 5 gives 4 for y >= 5.
						se11.triggerActor(se11, (y >= se11.params[2] ? se11.params[2] - 1 : y), 3, 0, 0, 7);
						break;
					case 1:
						se11.triggerActor(se11, (y >= se11.params[9] ? se11.params[9] - 1 : y), 3, 0, 0, GameScene.player.kindIndex());
						break;
					default:
						se11.triggerActor(se11, y, 0, 0, 0, -1);
						break;
					}
				}
				break;
			case 25:
				if (!this.suspended) {
					GameScene.createTargetEntity(x, y);
				}
				break;
			case 26:
				GameScene.player.setState(79);
				PlayerCharacter.configureSpawn(x, 5, y);
				break;
			case 27: // set param 5 on a kind-20 actor
				Actor bs3 = GameScene.findActor(x);
				if (bs3 != null && bs3.kind == 20) {
					bs3.params[5] = y;
				}
				break;
			}
		}
	}

}
