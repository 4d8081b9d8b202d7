/*
 * Interprets keyframed scripts stored in GameEngine.mapData, where each script is an array of byte
 * tracks that drive an actor, the camera or an actor with a generated id. A runner gets a script
 * through load (via startScript or restart) and starts at time 0 through resetState or restart.
 * Each update then advances the tick counter and, for every track, runs the instruction block at
 * the track's saved offset, consuming the block once its key time is reached. Ops below 100 are
 * decoded inline (moves, animations, flag masks, properties and commands sent to executeCommand);
 * ops from 100 up go to executeOpcode, which also drives a timed key prompt and a two-option menu
 * served by updateChoice and drawChoices. Several commands replace GameEngine.currentScreen with a
 * fresh runner after finishing the old one, the static fields hold state shared by all runners,
 * and finish ends a run by setting time to -2 and either restarting or releasing the script.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

public class ScriptRunner {

    // === Fields ===
    public Actor owner;
    /**
     * Index into GameEngine.mapData of the loaded script; -1 until load runs, and kept after
     * finish, so isFinished relies on time == -2 for ended runs.
     */
    public int scriptId;
    /**
     * Skip mode: set in update when skipping is enabled and key mask 65536 is pressed; while true,
     * update advances on every call despite pause or frame rate, and sound, dialog, event,
     * follower and screen-effect ops are not run.
     */
    public boolean forced;
    public boolean stopRequested;
    /**
     * Set by one-argument command 1; makes finish call restart instead of releasing the script, so
     * the script loops.
     */
    public boolean restartOnEnd;
    public boolean toggleFlagA;
    /**
     * Toggled by one-argument command 11; while set, update copies each actor move step, or jump
     * target, into lastDelta.
     */
    public boolean debugFlag;
    /**
     * Tick counter: -1 after load, 0 after resetState or restart, counting up in update, and -2
     * once finish has run; update does nothing while it is negative.
     */
    public short time;
    /**
     * Set by pause and cleared by resume; update skips a paused runner unless forced is also set.
     */
    public boolean paused;
    /**
     * Script index queued by three-argument command 2 when the target actor's runner is this one;
     * reset to -1 each tick and switched to after all tracks are processed.
     */
    public int pendingScript;
    /**
     * Enabled by one-argument command 12; only then does update check the skip key.
     */
    public boolean wantsCancel;
    /**
     * Set when a camera track (type 1) is processed; finish uses it to decide whether to hand the
     * game phase and camera back.
     */
    private boolean hasStarted;
    /**
     * Per-track read position in the track bytes; a track is done once its offset reaches the last
     * two bytes.
     */
    public int[] instrOffsets;
    public int lastDelta;
    /**
     * True while the menu opened by opcode 112 waits for confirmation; update then only runs
     * updateChoice.
     */
    public boolean menuOpen;
    /**
     * 0 for the left option and 1 for the right; starts at 1 and flips on the toggle keys.
     */
    public int selectedOption;
    /**
     * Key mask checked during the timed prompt; opcode 109 sets it to 1 << stage and widens some
     * stages with a second bit.
     */
    int flagMask;
    /**
     * Prompt stage set by opcode 109, -1 when no prompt runs; opcode 110 runs on every tick only
     * while it is non-negative.
     */
    int currentId;
    /**
     * Set when the prompt key is pressed before the key time; at the key time it selects the first
     * of opcode 110's two follow-up scripts.
     */
    boolean cancelled;
    /**
     * Script ids, not indices, for the left and right menu options; resolved through findIndexById
     * on confirmation.
     */
    private int optionAIndex;
    private int optionBIndex;

    // === Static fields ===
    public static boolean playerFlag = false;
    /**
     * True between the two key-time commands 6 (two words, value of at least 100) that start and
     * end a palette fade.
     */
    public static boolean grabActive = false;
    public static boolean hasSpawn = false;
    /**
     * Set by load and cleared at the start of each update of any runner.
     */
    public static boolean scriptActive = false;
    /**
     * Stage of the running prompt, written by opcode 109 and reset to -1 at opcode 110's key time.
     */
    public static int currentStage = -1;
    /**
     * Set by two-argument command 14 and cleared by command 15.
     */
    public static int pendingValue = 0;

    // === Constructor ===
    public ScriptRunner() {
        // A new runner has no script: scriptId -1 makes isRunning false and isFinished true until
        // a script is loaded.
        this.owner = null;
        this.hasStarted = false;
        this.lastDelta = 0;
        this.scriptId = -1;
        this.wantsCancel = false;
        this.pendingScript = -1;
        this.flagMask = 0;
        this.currentId = -1;
        this.cancelled = false;
        this.selectedOption = 1;
        this.menuOpen = false;
        this.optionAIndex = -1;
        this.optionBIndex = -1;
    }

    // === Static methods ===
    public static int findIndexById(int id) {
        // Linear search of GameEngine.mapFlags for the script id, returning the first matching
        // index or -1; callers pass the result straight to startScript.
        for (int i = 0; i < GameEngine.mapFlags.length; i++) {
            if (GameEngine.mapFlags[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the first script having an actor track (type 2) whose little-endian
     * header word at bytes 2 and 3 equals actorId, so bytes 0x34, 0x12 match id 0x1234 = 4660;
     * returns -1 when none matches.
     */
    public static int findScriptGroup(int actorId) {
        for (int i = 0; i < GameEngine.mapData.length; i++) {
            byte[][] group = GameEngine.mapData[i];
            for (int j = 0; j < group.length; j++) {
                byte[] track = group[j];
                if (track[0] == 2 && ((track[2] & 0xFF) + ((track[3] & 0xFF) << 8)) == actorId) {
                    return i;
                }
            }
        }
        return -1;
    }

    // === Instance methods ===

    void drawChoices(Graphics g) {
        // Reads the menu flag of GameEngine.currentScreen rather than this runner, then draws two
        // buttons at x 340 and 460 with texts 6 and 7; the selected one uses frame 113, the other
        // 112.
        if (GameEngine.currentScreen.menuOpen) {
            final int leftFrame = (selectedOption == 0) ? 1 : 0;
            GameEngine.spritePool[4].drawAnimFrame(g, leftFrame + 112, 0, 340, 240, 0);
            GameEngine.fontLayers[6].drawString(g, GameEngine.getText(6), 340, 240, 3);
            final int rightFrame = (selectedOption == 1) ? 1 : 0;
            GameEngine.spritePool[4].drawAnimFrame(g, rightFrame + 112, 0, 460, 240, 0);
            GameEngine.fontLayers[6].drawString(g, GameEngine.getText(7), 460, 240, 3);
        }
    }

    // Runs an extended opcode (>= 100); returns the size of its arguments.
    int executeOpcode(int opcode, byte[] data, int offset, int now, int keyTime) {
        // The caller advances by this table size whatever the cases read, so the local offset
        // updates below do not move the track position.
        final int opcodeSize = GameEngine.getOpcodeArgSize(opcode);
        // Opcodes run only on their key tick, except 110 while a prompt stage is set, which runs
        // every tick so it can poll the key before the key time.
        if ((this.currentId < 0 || opcode != 110) && now != keyTime) {
            return opcodeSize;
        }
        switch (opcode) {
            // Opens the two-option menu; the words are script ids that updateChoice starts on
            // confirmation, and update yields to updateChoice from the next tick on.
            case 112: {
                final int first = (data[offset] & 0xFF) + ((data[offset + 1] & 0xFF) << 8);
                offset += 2;
                final int second = (data[offset] & 0xFF) + ((data[offset + 1] & 0xFF) << 8);
                offset += 2;
                this.optionAIndex = first;
                this.optionBIndex = second;
                this.menuOpen = true;
                break;
            }
            case 110: {
                // The prompt: the first script id starts if the key was pressed in time, the
                // second if not; ids outside 1 to 59999 start nothing.
                final int pressedScript = (data[offset] & 0xFF) + ((data[offset + 1] & 0xFF) << 8);
                offset += 2;
                final int missedScript = (data[offset] & 0xFF) + ((data[offset + 1] & 0xFF) << 8);
                offset += 2;
                // While the prompt is live, keeps the player on the stage's target (stage + 92)
                // each tick and resets the attached object's height, screen y and position.
                if (!this.cancelled && this.currentId >= 0) {
                    if (GameEngine.player.moveTo(this.currentId + 92, GameEngine.player.posX, GameEngine.player.posY)) {
                        GameEngine.player.markTarget();
                    }
                    GameEngine.player.attached.height = 400;
                    GameEngine.player.attached.screenY = 240;
                    GameEngine.player.attached.restorePos();
                }
                // A press counts only before the key time and for stages below 10; clearing
                // currentId stops the per-tick branch above and ends the target.
                if (now < keyTime && this.currentId < 10 && !this.cancelled && GameEngine.isPressed(this.flagMask)) {
                    this.cancelled = true;
                    this.currentId = -1;
                    GameEngine.targetActive = false;
                    GameEngine.player.clearTarget();
                }
                // At the key time the stage and the player's pending state are reset whether or
                // not the key was pressed.
                if (now == keyTime) {
                    ScriptRunner.currentStage = -1;
                    GameEngine.player.pendingState = -1;
                    GameEngine.targetActive = false;
                    GameEngine.player.clearTarget();
                    // the follow-up script depends on whether the prompt was answered in time
                    if (this.cancelled) {
                        GameEngine.playSound(38);
                        if (pressedScript > 0 && pressedScript < 60000) {
                            // The old current screen, which may be this runner, is finished before
                            // the replacement takes its place; update then stops if this runner
                            // was finished.
                            if (GameEngine.currentScreen != null) {
                                GameEngine.currentScreen.finish();
                                GameEngine.currentScreen = null;
                            }
                            this.currentId = -1;
                            GameEngine.currentScreen = new ScriptRunner();
                            final int indexById = findIndexById(pressedScript);
                            GameEngine.currentScreen.startScript(indexById);
                            GameEngine.currentScreen.resetState();
                            // Each replacement runner starts with Actor.itemCounter reset, as in
                            // updateChoice and three-word command 2.
                            Actor.itemCounter = 0;
                        }
                        break;
                    }
                    if (missedScript > 0 && missedScript < 60000) {
                        if (GameEngine.currentScreen != null) {
                            GameEngine.currentScreen.finish();
                            GameEngine.currentScreen = null;
                        }
                        this.currentId = -1;
                        GameEngine.currentScreen = new ScriptRunner();
                        final int indexById = findIndexById(missedScript);
                        GameEngine.currentScreen.startScript(indexById);
                        GameEngine.currentScreen.resetState();
                        Actor.itemCounter = 0;
                    }
                }
                break;
            }
            // When the actor has the player type (0) the player's origin is set in fixed point,
            // for example origin x 100 becomes 100 << 8 = 25600.
            case 113: {
                final int actorId = (data[offset] & 0xFF) + ((data[offset + 1] & 0xFF) << 8);
                offset += 2;
                final int originX = (data[offset] & 0xFF) + ((data[offset + 1] & 0xFF) << 8);
                offset += 2;
                final int originY = (data[offset] & 0xFF) + ((data[offset + 1] & 0xFF) << 8);
                offset += 2;
                final Actor actor = GameEngine.findEntityById(actorId);
                // A missing actor clears both playerFlag and hasSpawn; an actor of another type
                // leaves them unchanged.
                if (actor == null) {
                    ScriptRunner.playerFlag = false;
                    ScriptRunner.hasSpawn = false;
                    break;
                }
                if (actor.type == 0) {
                    ScriptRunner.playerFlag = true;
                    GameEngine.player.originX = originX << 8;
                    GameEngine.player.originY = originY << 8;
                }
                break;
            }
            case 114: {
                // In skip mode the sound is not played; its word is still passed over by the
                // caller's size step.
                if (!this.forced) {
                    final int flag = (data[offset] & 0xFF) + ((data[offset + 1] & 0xFF) << 8);
                    offset += 2;
                    GameEngine.playSound(flag);
                }
                break;
            }
            case 115: {
                final int first = (data[offset] & 0xFF) + ((data[offset + 1] & 0xFF) << 8);
                offset += 2;
                final int second = (data[offset] & 0xFF) + ((data[offset + 1] & 0xFF) << 8);
                offset += 2;
                GameEngine.startFxAnim(first, second);
                break;
            }
            case 106: {
                final short mode = (short) ((data[offset] & 0xFF) + ((data[offset + 1] & 0xFF) << 8));
                offset += 2;
                final short value = (short) ((data[offset] & 0xFF) + ((data[offset + 1] & 0xFF) << 8));
                offset += 2;
                // Mode 1 passes the value to setLoopMode; any other mode ignores the value and
                // calls onDelayElapsed.
                if (mode == 1) {
                    GameEngine.setLoopMode(value);
                    break;
                }
                GameEngine.onDelayElapsed();
                break;
            }
            case 107: {
                final short mode = (short) ((data[offset] & 0xFF) + ((data[offset + 1] & 0xFF) << 8));
                offset += 2;
                offset += 2;
                // Only the first word is used: mode 1 turns autoScroll on and any other value
                // turns it off.
                if (mode == 1) {
                    GameEngine.autoScroll = true;
                    break;
                }
                GameEngine.autoScroll = false;
                break;
            }
            case 103: {
                final short actorId = (short) ((data[offset] & 0xFF) + ((data[offset + 1] & 0xFF) << 8));
                offset += 2;
                final Actor actor = GameEngine.findEntityById(actorId);
                // Mounts the player only for actor types 33, 1 and 36; other types or a missing
                // actor do nothing.
                if (actor != null && (actor.type == 33 || actor.type == 1 || actor.type == 36)) {
                    GameEngine.player.mount(actor);
                }
                break;
            }
            case 105: {
                final short actorId = (short) ((data[offset] & 0xFF) + ((data[offset + 1] & 0xFF) << 8));
                offset += 2;
                final short value = (short) ((data[offset] & 0xFF) + ((data[offset + 1] & 0xFF) << 8));
                offset += 2;
                // A missing actor is ignored, as in the other opcodes.
                final Actor actor = GameEngine.findEntityById(actorId);
                // The freeze flag is written on GameEngine.player, set when the value is 1 and
                // cleared otherwise, and only when the found actor has type 0.
                if (actor != null && actor.type == 0) {
                    GameEngine.player.frozen = (value == 1);
                }
                break;
            }
            // The three words are signed shorts, so a stored 65535 reaches applyProperty as -1.
            case 100: {
                final short actorId = (short) ((data[offset] & 0xFF) + ((data[offset + 1] & 0xFF) << 8));
                offset += 2;
                final short property = (short) ((data[offset] & 0xFF) + ((data[offset + 1] & 0xFF) << 8));
                offset += 2;
                final short value = (short) ((data[offset] & 0xFF) + ((data[offset + 1] & 0xFF) << 8));
                offset += 2;
                final Actor actor = GameEngine.findEntityById(actorId);
                if (actor != null) {
                    this.applyProperty(actor, property, value);
                }
                break;
            }
            case 102: {
                final short actorId = (short) ((data[offset] & 0xFF) + ((data[offset + 1] & 0xFF) << 8));
                offset += 2;
                // Arguments are an actor id, one enable byte counting as true only when equal to
                // 1, then three signed words passed to the timer's start.
                final boolean enabled = (data[offset] & 0xFF) == 1;
                offset++;
                final short first = (short) ((data[offset] & 0xFF) + ((data[offset + 1] & 0xFF) << 8));
                offset += 2;
                final short second = (short) ((data[offset] & 0xFF) + ((data[offset + 1] & 0xFF) << 8));
                offset += 2;
                final short third = (short) ((data[offset] & 0xFF) + ((data[offset + 1] & 0xFF) << 8));
                offset += 2;
                final Actor actor = GameEngine.findEntityById(actorId);
                // Without an actor the global activeDialog is replaced; in skip mode the old one
                // is still freed but no new one starts.
                if (actor == null) {
                    if (GameEngine.activeDialog != null) {
                        GameEngine.activeDialog.free();
                        GameEngine.activeDialog.clearSprites();
                        GameEngine.activeDialog = null;
                    }
                    if (this.forced) {
                        break;
                    }
                    (GameEngine.activeDialog = new Timer()).start(null, GameEngine.fontLayers[6], enabled, first, second, third);
                    break;
                }
                // With an actor, its effect2 timer is freed and replaced, so each actor keeps at
                // most one.
                if (actor.effect2 != null) {
                    actor.effect2.free();
                    actor.effect2 = null;
                }
                (actor.effect2 = new Timer()).start(actor, GameEngine.fontLayers[6], enabled, first, second, third);
                break;
            }
            case 116: {
                // Opcodes 116 to 118 each pass one unsigned word to a player setter.
                final int value = (data[offset] & 0xFF) + ((data[offset + 1] & 0xFF) << 8);
                offset += 2;
                GameEngine.player.setSlot(value);
                break;
            }
            case 117: {
                final int value = (data[offset] & 0xFF) + ((data[offset + 1] & 0xFF) << 8);
                offset += 2;
                GameEngine.player.setMode(value);
                break;
            }
            case 118: {
                final int value = (data[offset] & 0xFF) + ((data[offset + 1] & 0xFF) << 8);
                offset += 2;
                GameEngine.player.setSpeedProfile(value);
                break;
            }
            case 109: {
                // Starts a prompt stage: currentStage and currentId take the stage, the key mask
                // becomes 1 << stage and the player is moved to target stage + 92; stage 5 also
                // sets pending state 26.
                final int stage = (data[offset] & 0xFF) + ((data[offset + 1] & 0xFF) << 8);
                offset += 2;
                currentStage = stage;
                if (ScriptRunner.currentStage == 5) {
                    GameEngine.player.pendingState = 26;
                }
                this.currentId = stage;
                this.flagMask = 1 << stage;
                if (GameEngine.player.moveTo(this.currentId + 92, GameEngine.player.posX, GameEngine.player.posY)) {
                    GameEngine.player.markTarget();
                    GameEngine.player.attached.height = 400;
                    GameEngine.player.attached.screenY = 240;
                    GameEngine.player.attached.restorePos();
                }
                // Clearing cancelled re-arms the key check of opcode 110.
                this.cancelled = false;
                // Some stages get a second key bit: stage 2 gives 4 | 1024 = 1028, stage 8 gives
                // 256 | 2048 = 2304, stage 4 gives 16 | 4096 = 4112, stage 6 gives 64 | 8192 =
                // 8256, stage 5 gives 32 | 16384 = 16416.
                if (this.flagMask == 4) {
                    this.flagMask = 1028;
                    break;
                }
                if (this.flagMask == 256) {
                    this.flagMask = 2304;
                    break;
                }
                if (this.flagMask == 16) {
                    this.flagMask = 4112;
                    break;
                }
                if (this.flagMask == 64) {
                    this.flagMask = 8256;
                    break;
                }
                if (this.flagMask == 32) {
                    this.flagMask = 16416;
                    break;
                }
                break;
            }
        }
        return opcodeSize;
    }

    /**
     * Binds the runner to a script index and an optional owner that replaces actor lookups in the
     * tracks, resets per-run flags and sets time to -1, so the caller must follow with resetState
     * or restart before update does anything.
     */
    public void load(int index, Actor owner) {
        this.owner = owner;
        this.time = -1;
        this.hasStarted = false;
        this.restartOnEnd = false;
        this.toggleFlagA = false;
        this.debugFlag = false;
        this.lastDelta = 0;
        ScriptRunner.scriptActive = true;
        final byte[][] tracks = GameEngine.mapData[index];
        // Each track's last two bytes hold the little-endian offset of its first block, so bytes
        // 5, 0 start reading at offset 5; reaching those two bytes later marks the track as done.
        this.instrOffsets = new int[tracks.length];
        for (int i = 0; i < tracks.length; ++i) {
            final byte[] track = tracks[i];
            this.instrOffsets[i] = ((track[track.length - 2] & 0xFF) + ((track[track.length - 1] & 0xFF) << 8));
        }
        this.scriptId = index;
    }

    /**
     * Applies one numbered change to an actor: 0 sets the layer unless the value is negative, 1
     * edits flag bits chosen by the value, 2 kills it, 3 deactivates it and 4 sets its active flag
     * when the value is positive; other numbers do nothing.
     */
    public void applyProperty(final Actor actor, final int property, final int value) {
        switch (property) {
            case 0: {
                if (value >= 0) {
                    actor.layer = value;
                }
                break;
            }
            case 2: {
                actor.die();
                break;
            }
            case 1: {
                // Values 0 and 1 toggle bit 0x10000 or 0x20; value 2 toggles both 0x20 and 0x10,
                // so flags 0x30 become 0x00 and 0x00 become 0x30; value 3 clears those two bits
                // and sets 0x8 and 0x4.
                switch (value) {
                    case 0: {
                        if ((actor.flags & 0x10000) == 0) {
                            actor.flags |= 0x10000;
                            break;
                        }
                        actor.flags &= ~0x10000;
                        break;
                    }
                    case 1: {
                        if ((actor.flags & 0x20) == 0) {
                            actor.flags |= 0x20;
                            break;
                        }
                        actor.flags &= ~0x20;
                        break;
                    }
                    case 2: {
                        if ((actor.flags & 0x20) == 0) {
                            actor.flags |= 0x20;
                        } else {
                            actor.flags &= ~0x20;
                        }
                        if ((actor.flags & 0x10) == 0) {
                            actor.flags |= 0x10;
                            break;
                        }
                        actor.flags &= ~0x10;
                        break;
                    }
                    case 3: {
                        actor.flags &= ~0x20;
                        actor.flags &= ~0x10;
                        actor.flags = actor.flags | 0x8 | 0x4;
                        break;
                    }
                }
                break;
            }
            case 3: {
                actor.deactivate();
                break;
            }
            case 4: {
                actor.setActiveFlag(value > 0);
                break;
            }
        }
    }

    /**
     * Loads with no owner, so tracks find their actors by id; time stays -1 until resetState.
     */
    public void startScript(final int index) {
        this.load(index, null);
    }

    /**
     * Reloads the same script with the same owner at time 0, so the next update runs the first
     * blocks again; finish calls it when restartOnEnd is set.
     */
    public void restart() {
        this.stopRequested = false;
        this.wantsCancel = false;
        this.load(this.scriptId, this.owner);
        this.time = 0;
    }

    /**
     * Leaves skip mode and sets time to 0 so update starts advancing; the offsets are not
     * reloaded.
     */
    public void resetState() {
        this.forced = false;
        this.time = 0;
    }

    /**
     * Marks the run ended with time -2 and clears skip and cancel state; lastAction is cleared
     * only if this runner is the current screen.
     */
    public void finish() {
        this.stopRequested = false;
        this.wantsCancel = false;
        this.forced = false;
        this.time = -2;
        if (GameEngine.currentScreen == this) {
            GameEngine.lastAction = null;
        }
        // Only a script that drove the camera hands control back, and not while the player is in
        // state 74 (set by command 23): partner type 33 gives phase 7, type 36 phase 8, otherwise
        // phase 1 with the camera snapped to the player.
        if (this.hasStarted && GameEngine.player != null && GameEngine.player.state != 74) {
            if (GameEngine.player != null && GameEngine.player.partner != null && GameEngine.player.partner.type == 33) {
                GameEngine.setPhase(7);
                GameEngine.clearStats(GameEngine.cameraTargetSet);
            } else if (GameEngine.player != null && GameEngine.player.partner != null && GameEngine.player.partner.type == 36) {
                GameEngine.setPhase(8);
                GameEngine.clearStats(GameEngine.cameraTargetSet);
            } else {
                GameEngine.setPhase(1);
                GameEngine.clearStats(GameEngine.cameraTargetSet);
                GameEngine.snapCameraToPlayer();
            }
        }
        // With restartOnEnd the script runs again from time 0, overriding the -2 set above;
        // otherwise offsets and owner are released while scriptId stays.
        if (this.restartOnEnd) {
            this.restart();
            return;
        }
        this.instrOffsets = null;
        this.owner = null;
    }

    /**
     * Pausing stops update from advancing unless skip mode is on; resume clears the same two
     * flags.
     */
    public void pause() {
        this.paused = true;
        this.stopRequested = true;
    }

    public void resume() {
        this.paused = false;
        this.stopRequested = false;
    }

    /**
     * True only for a loaded script after resetState or restart and before finish.
     */
    public boolean isRunning() {
        return this.scriptId >= 0 && this.time >= 0;
    }

    /**
     * True for a runner with no script or whose finish has run; a loaded runner still at time -1
     * is neither running nor finished.
     */
    public boolean isFinished() {
        return this.scriptId < 0 || this.time == -2;
    }

    // === Complex methods ===

    // Advances every track of the running script by one tick.
    public void update() {
        ScriptRunner.scriptActive = false;
        // While the menu is open the script does not advance; only the choice input is processed.
        if (this.menuOpen) {
            this.updateChoice();
            return;
        }
        if (this.paused && !this.forced) {
            return;
        }
        // Any queued switch is dropped; only a command 2 run during this tick can set it again.
        this.pendingScript = -1;
        // Holds the actor found by ops 34 to 36 for the fall-through into the shared argument
        // reading.
        Actor commandActor = null;
        // Skip mode can be entered only after command 12 enabled it; the press plays sound 12 and
        // clears the key state.
        if (this.wantsCancel && GameEngine.isPressed(65536)) {
            GameEngine.playSound(12);
            this.forced = true;
            MathUtil.clearKeyState();
        }
        // Nothing runs before a script is loaded and started, or after finish.
        if (this.scriptId < 0 || this.time < 0) {
            return;
        }
        final byte[][] tracks = GameEngine.mapData[this.scriptId];
        // Ops compare against the tick value before the increment below, so a freshly started
        // script handles blocks with key time 0 on its first update.
        final short time = this.time;
        // Outside skip mode and on the first run, the script advances only when frameCount is a
        // multiple of levelRank; with levelRank 2 it advances every other frame.
        if (!(this.forced || !GameEngine.isFirstRun || MathUtil.frameCount % GameEngine.levelRank == 0)) {
            return;
        }
        ++this.time;
        // Stays true only if every track has consumed all its blocks, which ends the script after
        // the loop.
        boolean allDone = true;
        for (int i = 0; i < tracks.length; ++i) {
            Actor actor = null;
            final byte[] track = tracks[i];
            // A done track is skipped and leaves allDone unchanged.
            if (this.instrOffsets[i] >= track.length - 2) {
                continue;
            }
            final byte trackType = track[0];
            final byte trackFlags = track[1];
            switch (trackType) {
                // Actor track: the owner, when set, replaces the header id lookup; on the first
                // tick the actor's two lowest flag bits are cleared.
                case 2: {
                    final int actorId = (track[2] & 0xFF) + ((track[3] & 0xFF) << 8);
                    if (this.owner != null) {
                        actor = this.owner;
                    } else {
                        actor = GameEngine.findEntityById(actorId);
                    }
                    if (time == 0 && actor != null) {
                        actor.flags &= ~3;
                    }
                    break;
                }
                // Camera track: each tick it is processed sets phase 2 and records hasStarted for
                // finish; its moves go to the camera instead of an actor.
                case 1: {
                    GameEngine.setPhase(2);
                    this.hasStarted = true;
                    break;
                }
                // For example header word 5, script 3 and track 1 give (5 << 16) + (3 << 8) + 1 =
                // 327680 + 768 + 1 = 328449.
                case 3: {
                    // per-script actor id: high half from the track header, low bits from script and track index
                    final int actorId = (((short) ((track[2] & 0xFF) + ((track[3] & 0xFF) << 8))) << 16)
                            + (this.scriptId << 8) + i;
                    if (this.owner != null) {
                        actor = this.owner;
                    } else {
                        actor = GameEngine.findEntityById(actorId);
                    }
                    break;
                }
            }
            // Block layout: a 16-bit key time, an op count byte, then the ops, each an op byte
            // followed by its arguments.
            int pos = this.instrOffsets[i];
            final short keyTime = (short) ((track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8));
            pos += 2;
            final byte opCount = track[pos];
            ++pos;
            // Move target and its end tick for this track; moveEnd stays -1 unless a move op has
            // not yet passed its key time.
            int targetX = 0;
            int targetY = 0;
            short moveEnd = -1;
            for (int j = 0; j < opCount; ++j) {
                int argPos = pos + 1;
                final byte op = track[pos];
                // Ops from 100 up are run by executeOpcode, and pos jumps past the argument size
                // it returns.
                if (op >= 100) {
                    pos = this.executeOpcode(op, track, argPos, time, keyTime) + argPos;
                    // When the prompt's key time replaced and finished this runner, finish has
                    // dropped instrOffsets, so the loop must stop here.
                    if (op == 110 && time == keyTime && this.isFinished()) {
                        return;
                    }
                    continue;
                }
                switch (op) {
                    // Move ops read x and y as signed words, except on level index 3 where they
                    // are unsigned, so points up to 65535 fit.
                    case 11:
                    case 12:
                    case 21:
                    case 31:
                    case 41: {
                        int x;
                        int y;
                        if (GameEngine.levelIndex != 3) {
                            x = (short) ((track[argPos] & 0xFF) + ((track[argPos + 1] & 0xFF) << 8));
                            argPos += 2;
                            y = (short) ((track[argPos] & 0xFF) + ((track[argPos + 1] & 0xFF) << 8));
                        } else {
                            x = (track[argPos] & 0xFF) + ((track[argPos + 1] & 0xFF) << 8);
                            argPos += 2;
                            y = (track[argPos] & 0xFF) + ((track[argPos + 1] & 0xFF) << 8);
                        }
                        pos = argPos + 2;
                        // A move sets a target only while its key time has not passed; afterwards
                        // its arguments are only stepped over.
                        if (time <= keyTime) {
                            // Op 12 shifts the point by 400 and 240, the same offsets command 23
                            // adds to the camera position; ops 11 and 12 then clamp x and y to
                            // cameraOffsets 7 to 10, while 21, 31 and 41 keep the raw point.
                            if (op == 12) {
                                x -= 400;
                                y -= 240;
                            }
                            if (op != 11 && op != 12) {
                                targetX = x;
                            } else {
                                targetX = GameEngine.clampValue(x, GameEngine.cameraOffsets[7], GameEngine.cameraOffsets[8]);
                                y = GameEngine.clampValue(y, GameEngine.cameraOffsets[9], GameEngine.cameraOffsets[10]);
                            }
                            targetY = y;
                            moveEnd = keyTime;
                        }
                        break;
                    }
                    case 42:
                    case 32:
                    case 22: {
                        // Runs once the key time is reached and the block is consumed that same
                        // tick, so the animation is set once, from an unsigned byte: a stored -3
                        // becomes 253.
                        if (keyTime <= time) {
                            int value = track[argPos];
                            if (value < 0) {
                                value += 256;
                            }
                            if (actor != null) {
                                actor.setAnimation(value, -1);
                            }
                        }
                        pos = argPos + 1;
                        break;
                    }
                    case 43:
                    case 23: {
                        // Ops 23 and 43 OR a 32-bit little-endian mask into the actor's flags and
                        // then call syncFlag; ops 24 and 44 below clear such a mask without
                        // syncing.
                        if (keyTime <= time) {
                            final int mask = (track[argPos] & 0xFF) + ((track[argPos + 1] & 0xFF) << 8)
                                    + ((track[argPos + 2] & 0xFF) << 16) + ((track[argPos + 3] & 0xFF) << 24);
                            if (actor != null) {
                                actor.flags = mask | actor.flags;
                                actor.syncFlag();
                            }
                        }
                        pos = argPos + 4;
                        break;
                    }
                    case 44:
                    case 24: {
                        if (keyTime <= time) {
                            final int mask = (track[argPos] & 0xFF) + ((track[argPos + 1] & 0xFF) << 8)
                                    + ((track[argPos + 2] & 0xFF) << 16) + ((track[argPos + 3] & 0xFF) << 24);
                            if (actor != null) {
                                actor.flags = ~mask & actor.flags;
                            }
                        }
                        pos = argPos + 4;
                        break;
                    }
                    case 25: {
                        // Opcode 25 applies its property only on the keyframe tick; on other ticks
                        // its four argument bytes are skipped.
                        if (keyTime == time) {
                            // Property and value are unsigned words here, unlike opcode 100, which
                            // passes signed ones.
                            final int property = (track[argPos] & 0xFF) + ((track[argPos + 1] & 0xFF) << 8);
                            argPos += 2;
                            final int value = (track[argPos] & 0xFF) + ((track[argPos + 1] & 0xFF) << 8);
                            pos = argPos + 2;
                            if (actor != null) {
                                this.applyProperty(actor, property, value);
                            }
                            break;
                        }
                        pos = argPos + 4;
                        break;
                    }
                    case 34:
                    case 35:
                    case 36: {
                        // Ops 34 to 36 carry an extra actor word before the command words; the
                        // owner, when set, stands in for it.
                        final int actorId = (track[argPos] & 0xFF) + ((track[argPos + 1] & 0xFF) << 8);
                        argPos += 2;
                        if (this.owner != null) {
                            commandActor = this.owner;
                        } else {
                            commandActor = GameEngine.findEntityById(actorId);
                        }
                    }
                    // fall through: read the command arguments
                    case 37:
                    case 38:
                    case 39: {
                        // argCount is 1, 2 or 3: ops 34 and 37 give (0 % 3) + 1 = 1, ops 35 and 38
                        // give 2, ops 36 and 39 give 3.
                        final int argCount = (op - 34) % 3 + 1;
                        int second = -1;
                        int command;
                        if (argCount >= 1) {
                            command = (track[argPos] & 0xFF) + ((track[argPos + 1] & 0xFF) << 8);
                            argPos += 2;
                        } else {
                            command = -1;
                        }
                        int first;
                        if (argCount >= 2) {
                            first = (track[argPos] & 0xFF) + ((track[argPos + 1] & 0xFF) << 8);
                            argPos += 2;
                        } else {
                            first = -1;
                        }
                        if (argCount >= 3) {
                            second = (track[argPos] & 0xFF) + ((track[argPos + 1] & 0xFF) << 8);
                            argPos += 2;
                        }
                        pos = argPos;
                        // When ops 34 to 36 resolved an actor, the command words are read but not
                        // run and commandActor is cleared for the next op; with no actor found,
                        // the command runs as for 37 to 39.
                        if (commandActor != null) {
                            commandActor = null;
                            break;
                        }
                        // Command 8 with three words moves a stat of actor first toward second in
                        // equal steps up to the key time: from 40 toward 100 with the key time two
                        // ticks ahead it adds 60 / 3 = 20, then 40 / 2, then 20 / 1; type 0 uses
                        // stats[12], type 1 stats[1], type 33 stats[0].
                        if (time <= keyTime && argCount == 3 && command == 8) {
                            actor = GameEngine.findEntityById(first);
                            final int steps = keyTime - time + 1;
                            if (actor != null && actor.type == 0) {
                                actor.stats[12] += (second - actor.stats[12]) / steps;
                            } else if (actor != null && actor.type == 1) {
                                actor.stats[1] += (second - actor.stats[1]) / steps;
                            } else if (actor != null && actor.type == 33) {
                                actor.stats[0] += (second - actor.stats[0]) / steps;
                            }
                            break;
                        }
                        // Command 6 with two words drives a palette fade: at the key time a value
                        // of 100 or more toggles grabActive, starting from the player's current
                        // frame at fade 0 or restoring the palette; on other ticks of an active
                        // fade, fadeLevel eases toward the value.
                        if (time <= keyTime && argCount == 2 && command == 6) {
                            if (!ScriptRunner.grabActive && first >= 100 && time == keyTime) {
                                ScriptRunner.grabActive = true;
                                GameEngine.setCurrentLayer(GameEngine.player.animator.currentFrame());
                                GameEngine.applyPaletteFade(0);
                                break;
                            }
                            if (ScriptRunner.grabActive && first >= 100 && time == keyTime) {
                                GameEngine.restorePalette();
                                ScriptRunner.grabActive = false;
                                break;
                            }
                            if (ScriptRunner.grabActive) {
                                GameEngine.fadeLevel += (first - GameEngine.fadeLevel) / (keyTime - time + 1);
                                GameEngine.applyPaletteFade(GameEngine.fadeLevel);
                            }
                            break;
                        }
                        // Command 6 with three words eases backgroundAlpha toward the first word
                        // the same way; from 0 toward 90 with the key time two ticks ahead it adds
                        // 90 / 3 = 30.
                        if (time <= keyTime && argCount == 3 && command == 6) {
                            GameEngine.backgroundAlpha += (first - GameEngine.backgroundAlpha) / (keyTime - time + 1);
                            break;
                        }
                        // Any other command runs once, on its key tick, through executeCommand.
                        if (keyTime == time) {
                            this.executeCommand(command, first, second, argCount);
                            // Three-word command 2 with a non-positive first word finishes the
                            // current screen, which may be this runner, so update stops at once.
                            if (command == 2 && first <= 0 && argCount == 3) {
                                return;
                            }
                        }
                        break;
                    }
                    // Unknown ops take no arguments and only step past the op byte.
                    default: {
                        pos = argPos;
                        break;
                    }
                }
            }
            // A block is consumed once its key time is reached or passed; an earlier block stays
            // in place and runs again next tick, which is how moves and eased commands spread over
            // several ticks.
            if (keyTime == time) {
                this.instrOffsets[i] = pos;
            } else if (keyTime < time) {
                this.instrOffsets[i] = pos;
            }
            if (this.instrOffsets[i] < track.length - 2) {
                allDone = false;
            }
            // Each step covers 1 / (moveEnd - time + 1) of the remaining distance: from 0 toward
            // 100 with moveEnd three ticks ahead it moves 100 / 4 = 25, then 75 / 3 = 25, and
            // lands on the target at moveEnd.
            if (moveEnd >= 0) {
                if (trackType == 1) {
                    GameEngine.setCamera(GameEngine.cameraX + (targetX - GameEngine.cameraX) / (moveEnd - time + 1),
                            GameEngine.cameraY + (targetY - GameEngine.cameraY) / (moveEnd - time + 1));
                } else if (actor != null) {
                    // Actors with track flag bit 0 glide in whole pixels converted to fixed point
                    // with << 8; others jump to the target only on the moveEnd tick.
                    if ((trackFlags & 0x1) != 0) {
                        final int stepX = (targetX - (actor.posX >> 8)) / (moveEnd - time + 1);
                        final int stepY = (targetY - (actor.posY >> 8)) / (moveEnd - time + 1);
                        if (this.debugFlag) {
                            this.lastDelta = stepX;
                        }
                        actor.posX += stepX << 8;
                        actor.posY += stepY << 8;
                    } else if (time == moveEnd) {
                        if (this.debugFlag) {
                            this.lastDelta = targetX;
                        }
                        actor.posX = targetX << 8;
                        actor.posY = targetY << 8;
                    }
                }
            }
        }
        if (allDone) {
            this.finish();
        }
        // A switch queued by command 2 finishes this run and loads the new script on the same
        // runner, starting it at time 0.
        if (this.pendingScript != -1) {
            this.finish();
            this.startScript(this.pendingScript);
            this.resetState();
        }
    }

    /**
     * Key mask 12368 flips the selection; key mask 49184 confirms it with sound 12 and closes the
     * menu.
     */
    void updateChoice() {
        if (GameEngine.isPressed(12368)) {
            this.selectedOption = ((this.selectedOption == 1) ? 0 : 1);
        }
        int target = -1;
        if (GameEngine.isPressed(49184)) {
            GameEngine.playSound(12);
            if (this.selectedOption == 0) {
                target = this.optionAIndex;
                this.menuOpen = false;
            } else {
                target = this.optionBIndex;
                this.menuOpen = false;
            }
        }
        // Without a confirmation the target stays -1 and nothing happens; ids outside 1 to 59999
        // close the menu without starting a script.
        if (target <= 0 || target >= 60000) {
            return;
        }
        // The chosen script replaces the current screen the same way opcode 110 does.
        if (GameEngine.currentScreen != null) {
            GameEngine.currentScreen.finish();
            GameEngine.currentScreen = null;
        }
        GameEngine.currentScreen = new ScriptRunner();
        final int indexById = findIndexById(target);
        GameEngine.currentScreen.startScript(indexById);
        GameEngine.currentScreen.resetState();
        Actor.itemCounter = 0;
    }

    /**
     * The same command number means different things for one, two and three words, so argCount
     * selects one of three tables; value and extra are the second and third words.
     */
    void executeCommand(final int command, int value, int extra, final int argCount) {
        if (argCount == 1) {
            switch (command) {
                case 1: {
                    this.restartOnEnd = true;
                    break;
                }
                // Resets the player fully: motion, partner, state 1, phase 1 and background alpha
                // 0.
                case 4: {
                    GameEngine.player.resetMotion();
                    GameEngine.player.partner = null;
                    GameEngine.player.resetState();
                    GameEngine.player.setState(1);
                    GameEngine.setPhase(1);
                    GameEngine.backgroundAlpha = 0;
                    break;
                }
                case 21: {
                    GameEngine.player.resetMotion();
                    break;
                }
                // Clears the partner's owner link before dropping the partner, then returns the
                // player to state 1.
                case 22: {
                    GameEngine.player.resetMotion();
                    GameEngine.player.offsetY2 = 0;
                    if (GameEngine.player.partner != null) {
                        GameEngine.player.partner.owner = null;
                    }
                    GameEngine.player.partner = null;
                    GameEngine.player.setState(1);
                    break;
                }
                case 2: {
                    GameEngine.slideIn();
                    // Velocity is zeroed only when this runner is the current screen.
                    if (GameEngine.currentScreen != null && GameEngine.currentScreen == this) {
                        GameEngine.player.velY = 0;
                        GameEngine.player.velX = 0;
                    }
                    break;
                }
                case 3: {
                    GameEngine.slideOut();
                    break;
                }
                case 5: {
                    GameEngine.startFadeOut();
                    break;
                }
                case 6: {
                    GameEngine.startFadeIn();
                    break;
                }
                case 7: {
                    GameEngine.player.inputReady = !GameEngine.player.inputReady;
                    break;
                }
                case 8: {
                    GameEngine.startLoading();
                    break;
                }
                case 9: {
                    GameEngine.startModeSelect();
                    break;
                }
                case 10: {
                    this.toggleFlagA = !this.toggleFlagA;
                    break;
                }
                case 11: {
                    this.debugFlag = !this.debugFlag;
                    break;
                }
                case 12: {
                    this.wantsCancel = true;
                    break;
                }
                case 14: {
                    if (GameEngine.player != null && GameEngine.player.partner != null) {
                        GameEngine.player.partner = null;
                    }
                    GameEngine.blockInput = 0;
                    GameEngine.blockAux = 0;
                    break;
                }
                case 15: {
                    if (GameEngine.player != null) {
                        GameEngine.player.setActiveFlag(true);
                    }
                    break;
                }
                case 18: {
                    GameEngine.resetRain();
                    break;
                }
                case 19: {
                    GameEngine.triggerEventActor();
                    break;
                }
                // Operator precedence makes this (cameraX + 400) << 8, so cameraX 100 gives 500 <<
                // 8 = 128000; state 74 also keeps finish from resetting the phase.
                case 23: {
                    GameEngine.player.resetMotion();
                    GameEngine.anchorSprite.posX = GameEngine.cameraX + 400 << 8;
                    GameEngine.anchorSprite.posY = GameEngine.cameraY + 240 << 8;
                    GameEngine.player.setState(74);
                    break;
                }
                case 16: {
                    GameEngine.resetShake();
                    break;
                }
                case 20: {
                    GameEngine.player.stats[12] = 100;
                    break;
                }
            }
            return;
        }
        if (argCount == 2) {
            switch (command) {
                // Maps values 0 to 3 to phases 0, 1, 3 and 5; other values change nothing.
                case 1: {
                    if (value == 0) {
                        GameEngine.setPhase(0);
                        return;
                    }
                    if (value == 1) {
                        GameEngine.setPhase(1);
                        return;
                    }
                    if (value == 2) {
                        GameEngine.setPhase(3);
                        return;
                    }
                    if (value == 3) {
                        GameEngine.setPhase(5);
                        return;
                    }
                    break;
                }
                case 11: {
                    // Value 1 calls setVolume(0, 127); any other value pauses the music.
                    if (value == 1) {
                        GameEngine.setVolume(0, 127);
                        break;
                    }
                    GameEngine.pauseMusic();
                    break;
                }
                case 14: {
                    ScriptRunner.pendingValue = value;
                    break;
                }
                case 15: {
                    ScriptRunner.pendingValue = 0;
                    break;
                }
                case 2: {
                    // Scroll speeds are converted with MathUtil.toFixed before being stored.
                    GameEngine.scrollDx = MathUtil.toFixed(value);
                    break;
                }
                case 3: {
                    GameEngine.scrollDy = MathUtil.toFixed(value);
                    break;
                }
                case 8: {
                    // Value 0 sets bit 0x10 on every HUD item of type 13; any other value clears
                    // it.
                    if (value == 0) {
                        for (int index = 0; index < GameEngine.hudCount; ++index) {
                            if (GameEngine.hudItems[index].type == 13) {
                                GameEngine.hudItems[index].flags |= 0x10;
                            }
                        }
                        break;
                    }
                    for (int index = 0; index < GameEngine.hudCount; ++index) {
                        if (GameEngine.hudItems[index].type == 13) {
                            GameEngine.hudItems[index].flags &= ~0x10;
                        }
                    }
                    break;
                }
                case 13: {
                    if (value == 1) {
                        GameEngine.overlayHidden = true;
                        break;
                    }
                    GameEngine.overlayHidden = false;
                    break;
                }
                case 4: {
                    GameEngine.player.takeHit(null, value, 0);
                    break;
                }
                case 5: {
                    GameEngine.setStatusText(value);
                    break;
                }
                case 9: {
                    Actor.applyReward(value);
                    break;
                }
                case 10: {
                    // A positive value replaces stats[1] first; the difficulty then scales
                    // whatever is stored, so 50 gives 100 on difficulty 0 and 25 on difficulty 2,
                    // and value 0 rescales the current stat.
                    if (value > 0) {
                        GameEngine.player.stats[1] = value;
                    }
                    if (GameEngine.difficulty == 0) {
                        GameEngine.player.stats[1] = GameEngine.player.stats[1] * 2;
                        break;
                    }
                    if (GameEngine.difficulty == 2) {
                        GameEngine.player.stats[1] = GameEngine.player.stats[1] >> 1;
                    }
                    break;
                }
                case 7: {
                    // Value 0 puts the player in state 76, any other value in state 75.
                    if (value == 0) {
                        GameEngine.player.setState(76);
                        return;
                    }
                    GameEngine.player.setState(75);
                    break;
                }
                case 12: {
                    // Stops a text timer: the global dialog when no actor has that id, otherwise
                    // the actor's effect2.
                    final Actor actor = GameEngine.findEntityById(value);
                    if (actor == null) {
                        if (GameEngine.activeDialog != null) {
                            GameEngine.activeDialog.free();
                            GameEngine.activeDialog.clearSprites();
                            GameEngine.activeDialog = null;
                        }
                        break;
                    }
                    if (actor.effect2 != null) {
                        actor.effect2.free();
                        actor.effect2 = null;
                    }
                    break;
                }
            }
            return;
        }
        // Counts other than 1 to 3 run nothing.
        if (argCount != 3) {
            return;
        }
        switch (command) {
            case 5: {
                // Skipped in skip mode; packs the two words as (value << 16) | extra, so 2 and 3
                // give 131075.
                if (!this.forced) {
                    GameEngine.lastActor = ((value << 16) | extra);
                    GameEngine.setFullViewport();
                }
                break;
            }
            case 4: {
                GameEngine.eventKind = value;
                GameEngine.eventAmount = extra;
                break;
            }
            case 0: {
                // Both event commands pass the point in fixed point (<< 8) and differ in the third
                // argument and flags; neither runs in skip mode.
                if (!this.forced) {
                    GameEngine.processEvent(value << 8, extra << 8, 0, true, true, true, true);
                }
                break;
            }
            case 1: {
                if (!this.forced) {
                    GameEngine.processEvent(value << 8, extra << 8, -1, false, true, false, true);
                }
                break;
            }
            case 27: {
                final Actor actor = GameEngine.findEntityById(value);
                if (actor != null && actor.type == 20) {
                    actor.stats[5] = extra;
                }
                break;
            }
            case 22: {
                final Actor actor = GameEngine.findEntityById(value);
                if (actor == null) {
                    break;
                }
                // Clamps extra below a per-type limit, stats[2] for type 0 and stats[9] for type
                // 1, so with a limit of 4 an extra of 6 becomes 3; other types pass extra
                // unchanged.
                switch (actor.type) {
                    case 0: {
                        actor.interact(actor, extra >= actor.stats[2] ? actor.stats[2] - 1 : extra, 3, 0, 0, 7);
                        break;
                    }
                    case 1: {
                        actor.interact(actor, extra >= actor.stats[9] ? actor.stats[9] - 1 : extra, 3, 0, 0,
                                GameEngine.player.getSlotIndex());
                        break;
                    }
                    default: {
                        actor.interact(actor, extra, 0, 0, 0, -1);
                        break;
                    }
                }
                break;
            }
            case 2: {
                // Value 0 or less replaces the current screen with script id extra, carrying over
                // this runner's skip mode; a non-positive extra only finishes the current screen.
                if (value <= 0) {
                    // Saved first because finish on the current screen, which may be this runner,
                    // clears forced.
                    final boolean forced = this.forced;
                    if (GameEngine.currentScreen != null) {
                        GameEngine.currentScreen.finish();
                        GameEngine.currentScreen = null;
                    }
                    if (extra > 0) {
                        GameEngine.currentScreen = new ScriptRunner();
                        final int indexById = findIndexById(extra);
                        GameEngine.currentScreen.startScript(indexById);
                        GameEngine.currentScreen.resetState();
                        GameEngine.currentScreen.forced = forced;
                        Actor.itemCounter = 0;
                    }
                    break;
                }
                // A positive value targets that actor's own runner: an existing one is finished
                // unless it is this runner, a new one is created if missing, and extra picks its
                // next script.
                final Actor actor = GameEngine.findEntityById(value);
                if (actor != null) {
                    if (actor.animation != null) {
                        if (actor.animation != this) {
                            actor.animation.finish();
                        }
                    } else {
                        actor.animation = new ScriptRunner();
                    }
                    if (extra > 0) {
                        final int indexById = findIndexById(extra);
                        if (actor.animation == this) {
                            // cannot restart ourselves mid-update; switch after this tick
                            this.pendingScript = indexById;
                            break;
                        }
                        actor.animation.startScript(indexById);
                        actor.animation.resetState();
                        break;
                    }
                    // A non-positive extra drops the actor's runner.
                    actor.animation = null;
                }
                break;
            }
            case 11: {
                GameEngine.setEffectTimers(2, 4, value);
                break;
            }
            case 10: {
                // Stored as value * 1000, so 3 gives 3000.
                Actor.cooldown = value * 1000;
                break;
            }
            case 12: {
                final Actor actor = GameEngine.findEntityById(value);
                if (actor != null && actor.effect2 != null) {
                    actor.effect2.free();
                    actor.effect2 = null;
                }
                break;
            }
            case 9: {
                if (!this.forced) {
                    // Passes value >> 1, so 10 gives 5; skipped in skip mode.
                    GameEngine.startScreenEffect(value >> 1, 0, 100, 0, 0, 800, 480);
                }
                break;
            }
            case 20: {
                final Actor actor = GameEngine.findEntityById(value);
                if (actor != null && actor.type == 1) {
                    actor.stats[30] = extra;
                }
                break;
            }
            case 19: {
                // Both words are converted to fixed point with << 8.
                GameEngine.startEffect(value << 8, extra << 8);
                break;
            }
            case 26: {
                // Puts the player in state 79 before setting up the spawn.
                GameEngine.player.setState(79);
                PlayerCharacter.initSpawn(value, 5, extra);
                break;
            }
            case 25: {
                if (!this.forced) {
                    GameEngine.placeFollower(value, extra);
                }
                break;
            }
            case 3: {
                final Actor actor = GameEngine.findEntityById(value);
                if (actor != null && actor.type == 1) {
                    actor.stats[33] = extra;
                }
                break;
            }
        }
    }
}
