/*
 * Plays keyframed scripts stored as byte tracks in GameScreen.mapLayers, moving actors and the
 * camera and firing game actions on chosen ticks. loadScript reads each track's start position
 * from its last two bytes, and restart sets the tick to zero. Each gated update then advances the
 * tick once, reads every unfinished track's current keyframe, interpolates toward it, runs its
 * commands and moves past it once its tick is reached. When all tracks are exhausted, stop either
 * reloads the same script or drops the track data. Runners share state through GameScreen statics
 * such as activeDialog, and a runner can replace the global active runner, another actor's runner,
 * or itself through pendingScript.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

/**
 * tick doubles as the run state: -1 means loaded but not started, -2 means stopped, and zero or
 * more counts updates since restart. In the -1 state isRunning and isFinished are both false.
 */
public final class ScriptRunner
{
    /**
     * When true, update advances the tick on every call regardless of frame gating, and several
     * on-screen commands are suppressed (dialog frames, cursor, bonus mask, scroll layer, camera
     * target, global speech bubble). Set by the skip key, carried into a replacement runner by
     * mode-3 action 2, and cleared by restart and stop.
     */
    public boolean finished;
    /**
     * Blocks update only while finished is false; the menu branch is checked before this, so a
     * paused runner still handles its menu.
     */
    public boolean paused;
    /**
     * One read position per track into that track's byte array; a track is exhausted once its
     * position reaches its last two bytes. Set to null by stop unless the script restarts.
     */
    private int[] offsets;
    /**
     * Records the last horizontal step (interpolated move) or destination x (instant move) applied
     * to a moved actor, but only while toggleB is on; loadScript resets it to 0.
     */
    public int moveDelta;
    /**
     * A short, so it wraps to a negative value after 32767 increments, after which update returns
     * early and isRunning reports false.
     */
    private short tick;
    /**
     * Index into GameScreen.mapLayers rather than the external id (indexOfId converts); -1 until
     * the first loadScript.
     */
    public int scriptId;
    /**
     * When set, replaces actor lookup for kind-2 and kind-3 tracks and for commands 34 to 36;
     * start and every script launched from this class pass null.
     */
    private Actor target;
    /**
     * Set once a camera track (kind 1) has run, so stop knows to hand the screen mode back.
     */
    private boolean triggered;
    /**
     * Set by mode-1 action 1 and cleared by every loadScript, so a looping script must set it
     * again on each pass.
     */
    private boolean restartOnEnd;
    /**
     * Enables the skip key check in update; set by mode-1 action 12 and cleared by stop.
     */
    public boolean skipRequested;
    /**
     * Script index queued when this runner is told to replace itself as an actor's runner; applied
     * after the track loop, because reloading mid-loop would swap the offsets being read. Reset to
     * -1 at the start of each unblocked update.
     */
    private int pendingScript;
    /**
     * Key mask polled by command 110; built by command 109 from the wait id.
     */
    private int flagMask;
    /**
     * Wait id from command 109, or -1 when no prompt is pending; while it is 0 or more, command
     * 110 runs on every tick instead of only on its keyframe.
     */
    private int waitFlag;
    /**
     * Becomes true when the prompt key was pressed before the 110 keyframe; at that keyframe it
     * selects the first script id over the second.
     */
    private boolean waiting;
    /**
     * Highlighted menu option: 0 for optionA on the left, 1 for optionB on the right. Starts at 1
     * and is not reset between menus or by loadScript.
     */
    private int choice;
    /**
     * While true, update only handles menu input and returns; set by command 112 and cleared when
     * an option is confirmed.
     */
    private boolean menuOpen;
    /**
     * External script ids offered by the menu and resolved with indexOfId; only ids from 1 to
     * 59999 start a script.
     */
    private int optionA;
    private int optionB;
    /**
     * Flipped by mode-1 actions 10 and 11. toggleB decides whether moveDelta is recorded; in this
     * class toggleA is only flipped and reset.
     */
    public boolean toggleA;
    public boolean toggleB;
    /**
     * True between the start and end keyframes of a mode-2 action-6 brightness fade; shared by all
     * runners.
     */
    public static boolean scrolling = false;
    /**
     * Wait id of the current command 109 prompt; reset to -1 at a command 110 keyframe.
     */
    public static int sceneIndex = -1;
    /**
     * Set by loadScript and cleared at the start of every runner's update, so it only signals a
     * load since the last update call.
     */
    public static boolean running = false;
    /**
     * Result of the last command 113: true when the actor exists and has type 0, false when it is
     * not found, unchanged for other types.
     */
    public static boolean targetFound = false;

    /**
     * tick keeps its default 0 and offsets stay null, but scriptId -1 makes update return before
     * reading any track until loadScript is called.
     */
    public ScriptRunner()
    {
        this.moveDelta = 0;
        this.scriptId = -1;
        this.target = null;
        this.triggered = false;
        this.skipRequested = false;
        this.pendingScript = -1;
        this.flagMask = 0;
        this.waitFlag = -1;
        this.waiting = false;
        this.choice = 1;
        this.menuOpen = false;
        this.optionA = -1;
        this.optionB = -1;
    }

    /**
     * Prepares a run without starting it: tick becomes -1, so callers follow with restart or set
     * tick themselves, as stop does. Per-run flags are reset, but finished, paused, skipRequested
     * and the menu and wait state carry over.
     */
    void loadScript(final int id, final Actor a) {
        this.target = a;
        this.tick = -1;
        this.triggered = false;
        this.restartOnEnd = false;
        this.toggleA = false;
        this.toggleB = false;
        this.moveDelta = 0;
        ScriptRunner.running = true;
        // Each element of the chosen script is one track.
        final byte[][] animData = GameScreen.mapLayers[id];
        this.offsets = new int[animData.length];
        for (int i = 0; i < animData.length; ++i) {
            final byte[] track3 = animData[i];
            // Little-endian 16-bit start position stored in the track's last two bytes; for
            // example bytes 0x05 and 0x00 give position 5.
            this.offsets[i] = ((track3[track3.length - 2] & 0xFF) + ((track3[track3.length - 1] & 0xFF) << 8));
        }
        this.scriptId = id;
    }
    
    /**
     * Loads without a target and does not call restart, so the runner stays idle at tick -1 until
     * restart is called.
     */
    public final void start(final int id) {
        this.loadScript(id, null);
    }
    
    /**
     * Starts playback at tick 0 and clears the skip-ahead flag; update does nothing after
     * loadScript until this runs.
     */
    public final void restart() {
        this.finished = false;
        this.tick = 0;
    }
    
    /**
     * Ends the run. If a camera track ran, it hands the screen mode back based on what the player
     * rides, then it either reloads the same script from tick 0 or releases the track data.
     */
    public final void stop() {
        this.skipRequested = false;
        this.finished = false;
        this.tick = -2;
        // dialogSprite is cleared only when the global active runner stops.
        if (GameScreen.activeDialog == this) {
            GameScreen.dialogSprite = null;
        }
        // The mode is left alone while the player is in state 74, which mode-1 action 23 sets.
        if (this.triggered && GameScreen.player != null && GameScreen.player.state != 74) {
            // A child2 of type 33 selects mode 7 and type 36 selects mode 8; otherwise mode 1 is
            // used and the camera snaps back to the player.
            if (GameScreen.player != null && GameScreen.player.child2 != null && GameScreen.player.child2.type == 33) {
                GameScreen.setMode(7);
                GameScreen.clearRect(GameScreen.boundFlags);
            }
            else if (GameScreen.player != null && GameScreen.player.child2 != null && GameScreen.player.child2.type == 36) {
                GameScreen.setMode(8);
                GameScreen.clearRect(GameScreen.boundFlags);
            }
            else {
                GameScreen.setMode(1);
                GameScreen.clearRect(GameScreen.boundFlags);
                GameScreen.snapToPlayer();
            }
        }
        // loadScript sets tick to -1 and clears restartOnEnd, so tick is forced back to 0 here to
        // keep playing; the script must set restartOnEnd again for another pass.
        if (this.restartOnEnd) {
            this.skipRequested = false;
            this.loadScript(this.scriptId, this.target);
            this.tick = 0;
        }
        else {
            // With offsets null and tick -2, update returns before it reaches the tracks.
            this.offsets = null;
            this.target = null;
        }
    }
    
    public final void pause() {
        this.paused = true;
    }
    
    public final void resume() {
        this.paused = false;
    }
    
    /**
     * True only between restart and stop; false in the -1 state left by loadScript.
     */
    public final boolean isRunning() {
        return this.scriptId >= 0 && this.tick >= 0;
    }
    
    /**
     * True when nothing was ever loaded or stop has run; a loaded but not restarted runner is
     * neither running nor finished.
     */
    public final boolean isFinished() {
        return this.scriptId < 0 || this.tick == -2;
    }
    
    /**
     * Called once per frame. Nothing happens until restart; after that the tick advances once per
     * gated frame and every unfinished track is processed in order.
     */
    public final void update() {
        // Cleared by every runner's update, not only the one that loaded.
        ScriptRunner.running = false;
        
        // The menu takes over completely: no tick advances and no track is read until an option is
        // confirmed.
        if (this.menuOpen) {
            // Each press of this key mask swaps the highlight between 0 and 1.
            if (GameScreen.isKeyDown(12368)) {
                this.choice = ((this.choice == 1) ? 0 : 1);
            }
            int selectedScript = -1;
            // Confirming takes the highlighted option's script id and closes the menu, even if
            // that id starts nothing.
            if (GameScreen.isKeyDown(49184)) {
                GameScreen.selectCameraTarget(12);
                if (this.choice == 0) {
                    selectedScript = this.optionA;
                    this.menuOpen = false;
                }
                else {
                    selectedScript = this.optionB;
                    this.menuOpen = false;
                }
            }
            // Ids of 0 or 60000 and above start nothing. Otherwise the global active runner is
            // stopped and replaced by a fresh runner that plays the chosen script from tick 0.
            if (selectedScript > 0 && selectedScript < 60000) {
                // Stopping first lets the old runner restore the screen mode and release its
                // tracks before the reference is dropped.
                if (GameScreen.activeDialog != null) {
                    GameScreen.activeDialog.stop();
                    GameScreen.activeDialog = null;
                }
                GameScreen.activeDialog = new ScriptRunner();
                // Converts the external id into a mapLayers index.
                final int idx = ScriptRunner.indexOfId(selectedScript);
                GameScreen.activeDialog.loadScript(idx, null);
                GameScreen.activeDialog.restart();
                Actor.charged = 0;
            }
            return;
        }
        // Because finished overrides pause, a skip can run a paused script to its end.
        if (this.paused && !this.finished) {
            return;
        }
        // Only a mode-3 action-2 command aimed at this runner sets it again during this update.
        this.pendingScript = -1;
        // Set by commands 34-36; the next generic command is then skipped
        Actor commandActor = null;
        // The skip key works only after the script enables it with mode-1 action 12. It switches
        // to finished mode, so the remaining ticks run one per update with on-screen commands
        // suppressed.
        if (this.skipRequested && GameScreen.isKeyDown(65536)) {
            GameScreen.selectCameraTarget(12);
            this.finished = true;
            GameScreen.clearKeyState();
        }
        // Covers never loaded, loaded but not restarted (-1) and stopped (-2).
        if (this.scriptId < 0 || this.tick < 0) {
            return;
        }
        final byte[][] track = GameScreen.mapLayers[this.scriptId];
        // All keyframe comparisons below use the tick from before this update's increment.
        final short savedTick = this.tick;
        // Frame gating: while GameScreen.isScaled is set, the tick only advances on frames whose
        // frameCount is a multiple of limit, e.g. frames 0, 3 and 6 for a limit of 3. Finished
        // mode bypasses the gate.
        if (this.finished || !GameScreen.isScaled || GameScreen.frameCount % GameScreen.limit == 0) {
            ++this.tick;
            // Stays true only if no track has keyframe data left after this update; stop then
            // runs.
            boolean allDone = true;
            for (int k = 0; k < track.length; ++k) {
                Actor owner = null;
                final byte[] jntArr = track[k];
                // A track is exhausted once its read position reaches its last two bytes, which
                // hold the start position rather than keyframe data.
                if (this.offsets[k] < jntArr.length - 2) {
                    // Each track begins with a kind byte, a field byte whose bit 0 chooses
                    // interpolated over instant moves, and for kinds 2 and 3 a 16-bit actor id in
                    // bytes 2 and 3.
                    final byte action = jntArr[0];
                    final byte field = jntArr[1];
                    switch (action) {
                        // Kind 2 moves an actor found by its plain id. On tick 0 the actor's two
                        // lowest flag bits are cleared.
                        case 2: {
                            final int id = (jntArr[2] & 0xFF) + ((jntArr[3] & 0xFF) << 8);
                            if (this.target != null) {
                                owner = this.target;
                            }
                            else {
                                owner = GameScreen.findActor(id);
                            }
                            if (savedTick == 0 && owner != null) {
                                final Actor actor = owner;
                                actor.flags &= 0xFFFFFFFC;
                                break;
                            }
                            break;
                        }
                        // Kind 1 drives the camera. The mode is set to 2 on every tick while the
                        // track still has data, and triggered makes stop restore the mode later.
                        case 1: {
                            GameScreen.setMode(2);
                            this.triggered = true;
                            break;
                        }
                        case 3: {
                            // Kind 3 uses a composite id: the signed 16-bit value shifted left by
                            // 16, plus the script index shifted by 8, plus the track index. For
                            // example, value 5 in script 3, track 2 gives 327680 + 768 + 2 =
                            // 328450.
                            final int id = ((short)((jntArr[2] & 0xFF) + ((jntArr[3] & 0xFF) << 8)) << 16) + (this.scriptId << 8) + k;
                            if (this.target != null) {
                                owner = this.target;
                                break;
                            }
                            owner = GameScreen.findActor(id);
                            break;
                        }
                    }
                    // Keyframe layout at the read position: a 16-bit target tick, a command count
                    // byte, then that many commands with opcode-specific arguments.
                    int ptr = this.offsets[k];
                    final short nextTick = (short)((jntArr[ptr++] & 0xFF) + ((jntArr[ptr++] & 0xFF) << 8));
                    final byte cmdCount = jntArr[ptr++];
                    // Stays -1 unless a position command is read while its keyframe is current or
                    // still ahead; it then holds that keyframe tick for the movement step after
                    // the commands.
                    short tickLo3 = -1;
                    int destY = 0;
                    int destX = 0;
                    // Handled commands consume their argument bytes even when they have no effect
                    // this tick, so ptr stays aligned with the next command.
                    for (int cmd = 0; cmd < cmdCount; ++cmd) {
                        final byte opcode = jntArr[ptr++];
                        // Opcodes below 100 are decoded inline; 100 and above are skipped using a
                        // size table.
                        if (opcode < 100) {
                            switch (opcode) {
                                case 11:
                                case 12:
                                case 21:
                                case 31:
                                case 41: {
                                    // Two signed 16-bit coordinates. They are taken only while the
                                    // keyframe is current or ahead, so a keyframe reached late
                                    // causes no movement.
                                    int tx = (short)((jntArr[ptr++] & 0xFF) + ((jntArr[ptr++] & 0xFF) << 8));
                                    int ty = (short)((jntArr[ptr++] & 0xFF) + ((jntArr[ptr++] & 0xFF) << 8));
                                    if (savedTick <= nextTick) {
                                        // Coordinates for opcode 12 are shifted back by the screen
                                        // centre before clamping.
                                        if (opcode == 12) {
                                            tx -= ScreenConstants.centerX;
                                            ty -= ScreenConstants.centerY;
                                        }
                                        // Opcodes 11 and 12 are clamped between cameraVars 7 and 8
                                        // for x and cameraVars 9 and 10 for y; the other position
                                        // opcodes are used unclamped.
                                        if (opcode == 11 || opcode == 12) {
                                            tx = GameScreen.clamp(tx, GameScreen.cameraVars[7], GameScreen.cameraVars[8]);
                                            ty = GameScreen.clamp(ty, GameScreen.cameraVars[9], GameScreen.cameraVars[10]);
                                        }
                                        destX = tx;
                                        destY = ty;
                                        tickLo3 = nextTick;
                                    }
                                    continue;
                                }
                                case 22:
                                case 32:
                                case 42: {
                                    // One unsigned byte animation id, e.g. byte 0xC8 read as -56
                                    // becomes 200. It is applied on the update that consumes the
                                    // keyframe.
                                    if (nextTick <= savedTick) {
                                        int animId = jntArr[ptr];
                                        if (animId < 0) {
                                            animId += 256;
                                        }
                                        if (owner != null) {
                                            owner.setAnim(animId, -1);
                                        }
                                    }
                                    ++ptr;
                                    continue;
                                }
                                case 23:
                                case 43: {
                                    if (nextTick <= savedTick) {
                                        // Four-byte little-endian mask. Like the animation opcodes
                                        // it also applies when the keyframe is consumed late,
                                        // unlike opcode 25, which needs the exact tick.
                                        final int flags = (jntArr[ptr] & 0xFF) + ((jntArr[ptr + 1] & 0xFF) << 8) + ((jntArr[ptr + 2] & 0xFF) << 16) + ((jntArr[ptr + 3] & 0xFF) << 24);
                                        if (owner != null) {
                                            owner.flags |= flags;
                                            owner.syncMirror();
                                        }
                                    }
                                    ptr += 4;
                                    continue;
                                }
                                case 24:
                                case 44: {
                                    if (nextTick <= savedTick) {
                                        // Same 32-bit mask layout as 23 and 43, but these bits are
                                        // cleared.
                                        final int flags = (jntArr[ptr] & 0xFF) + ((jntArr[ptr + 1] & 0xFF) << 8) + ((jntArr[ptr + 2] & 0xFF) << 16) + ((jntArr[ptr + 3] & 0xFF) << 24);
                                        if (owner != null) {
                                            owner.flags &= ~flags;
                                        }
                                    }
                                    ptr += 4;
                                    continue;
                                }
                                case 25: {
                                    // Arguments are only applied on the matching tick
                                    if (nextTick == savedTick) {
                                        // Property and value are read unsigned here but signed by
                                        // command 100. Bytes 0xFF 0xFF give 65535 here and -1
                                        // there, which matters for property 0, where a negative
                                        // value leaves depth unchanged.
                                        final int property = (jntArr[ptr] & 0xFF) + ((jntArr[ptr + 1] & 0xFF) << 8);
                                        final int propValue = (jntArr[ptr + 2] & 0xFF) + ((jntArr[ptr + 3] & 0xFF) << 8);
                                        if (owner != null) {
                                            ScriptRunner.applyProperty(owner, property, propValue);
                                        }
                                    }
                                    ptr += 4;
                                    continue;
                                }
                                case 34:
                                case 35:
                                case 36: {
                                    // Actor id for 34 to 36; the action arguments after it are
                                    // parsed by the code shared with 37 to 39.
                                    final int id = (jntArr[ptr++] & 0xFF) + ((jntArr[ptr++] & 0xFF) << 8);
                                    if (this.target != null) {
                                        commandActor = this.target;
                                    }
                                    else {
                                        commandActor = GameScreen.findActor(id);
                                    }
                                    break;
                                }
                                case 37:
                                case 38:
                                case 39: {
                                    // No actor id; these go straight to the shared action
                                    // arguments.
                                    break;
                                }
                                default: {
                                    // Unlisted opcodes below 100 read no argument bytes.
                                    continue;
                                }
                            }
                            // Number of 16-bit arguments that follow (1 to 3)
                            final int mode = (opcode - 34) % 3 + 1;
                            // actionId selects the action, and dialogId and dialogId2 are its
                            // first and second parameters; any not read stay -1.
                            int dialogId2 = -1;
                            int dialogId = -1;
                            int actionId = -1;
                            if (mode >= 1) {
                                actionId = (jntArr[ptr++] & 0xFF) + ((jntArr[ptr++] & 0xFF) << 8);
                            }
                            if (mode >= 2) {
                                dialogId = (jntArr[ptr++] & 0xFF) + ((jntArr[ptr++] & 0xFF) << 8);
                            }
                            if (mode >= 3) {
                                dialogId2 = (jntArr[ptr++] & 0xFF) + ((jntArr[ptr++] & 0xFF) << 8);
                            }
                            // When 34 to 36 found an actor, the command ends here with its
                            // arguments consumed, and the reset keeps that actor from affecting
                            // later commands. If no actor was found, the command continues as a
                            // generic action.
                            if (commandActor != null) {
                                commandActor = null;
                            }
                            else if (savedTick <= nextTick && mode == 3 && actionId == 8) {
                                // The parameter slot interpolated depends on the actor type: slot
                                // 12 for type 0, slot 1 for type 1, slot 0 for type 33. Other
                                // types are left alone.
                                owner = GameScreen.findActor(dialogId);
                                final int steps = nextTick - savedTick + 1;
                                if (owner != null && owner.type == 0) {
                                    owner.params[12] += (dialogId2 - owner.params[12]) / steps;
                                }
                                else if (owner != null && owner.type == 1) {
                                    owner.params[1] += (dialogId2 - owner.params[1]) / steps;
                                }
                                else if (owner != null && owner.type == 33) {
                                    owner.params[0] += (dialogId2 - owner.params[0]) / steps;
                                }
                            }
                            else if (savedTick <= nextTick && mode == 2 && actionId == 6) {
                                // A target of 100 or more marks the start or end of a brightness
                                // fade of the player's sheet on the keyframe tick; smaller targets
                                // are interpolated while the fade is active.
                                if (!ScriptRunner.scrolling && dialogId >= 100 && savedTick == nextTick) {
                                    ScriptRunner.scrolling = true;
                                    GameScreen.loadModels(GameScreen.player.sprite.getSheet());
                                    GameScreen.setBrightness(0);
                                }
                                else if (ScriptRunner.scrolling && dialogId >= 100 && savedTick == nextTick) {
                                    GameScreen.releaseView();
                                    ScriptRunner.scrolling = false;
                                }
                                else if (ScriptRunner.scrolling) {
                                    final int scroll = GameScreen.brightness;
                                    // Same remaining-distance share as movement; setBrightness
                                    // stores the new level and rebuilds the palettes.
                                    GameScreen.setBrightness((dialogId - GameScreen.brightness) / (nextTick - savedTick + 1) + scroll);
                                }
                            }
                            else if (savedTick <= nextTick && mode == 3 && actionId == 6) {
                                // Same remaining-share interpolation, applied to
                                // GameScreen.fadeLevel instead of brightness.
                                int dst = GameScreen.fadeLevel;
                                GameScreen.fadeLevel = dst + (dialogId - dst) / (nextTick - savedTick + 1);
                            }
                            else if (nextTick == savedTick) {
                                if (mode == 1) {
                                    switch (actionId) {
                                        case 14: {
                                            // Drops the player's child2 reference and clears
                                            // moveOverride.
                                            if (GameScreen.player != null && GameScreen.player.child2 != null) {
                                                GameScreen.player.child2 = null;
                                            }
                                            GameScreen.moveOverride = 0;
                                            break;
                                        }
                                        case 10: {
                                            // toggleB is read by the movement step at the end of
                                            // each track.
                                            this.toggleA = !this.toggleA;
                                            break;
                                        }
                                        case 11: {
                                            this.toggleB = !this.toggleB;
                                            break;
                                        }
                                        case 18: {
                                            GameScreen.resetFlags();
                                            break;
                                        }
                                        case 12: {
                                            // Arms the skip key check at the top of update.
                                            this.skipRequested = true;
                                            break;
                                        }
                                        case 20: {
                                            final int[] params = GameScreen.player.params;
                                            params[12] = 100;
                                            break;
                                        }
                                        case 16: {
                                            GameScreen.resetScroll();
                                            break;
                                        }
                                        case 19: {
                                            GameScreen.triggerEventActor();
                                            break;
                                        }
                                        // Returns the player to a plain state: play state and
                                        // child2 cleared, state 1, mode 1 and fade level 0.
                                        case 4: {
                                            GameScreen.player.resetPlayState();
                                            GameScreen.player.child2 = null;
                                            GameScreen.player.resetState();
                                            GameScreen.player.setState(1);
                                            GameScreen.setMode(1);
                                            GameScreen.fadeLevel = 0;
                                            break;
                                        }
                                        case 23: {
                                            GameScreen.player.resetPlayState();
                                            // Places focusSprite at the screen centre in world
                                            // coordinates, in 8-bit fixed point; + binds tighter
                                            // than <<, so this is (cameraX + centerX) << 8.
                                            GameScreen.focusSprite.posX = GameScreen.cameraX + ScreenConstants.centerX << 8;
                                            GameScreen.focusSprite.posY = GameScreen.cameraY + ScreenConstants.centerY << 8;
                                            // Player state 74 also stops stop from restoring the
                                            // screen mode.
                                            GameScreen.player.setState(74);
                                            break;
                                        }
                                        case 22: {
                                            GameScreen.player.resetPlayState();
                                            GameScreen.player.heightOffset = 0;
                                            if (GameScreen.player.child2 != null) {
                                                // The child's parent link is cleared before the
                                                // player's reference to it is dropped.
                                                GameScreen.player.child2.parent = null;
                                            }
                                            GameScreen.player.child2 = null;
                                            GameScreen.player.setState(1);
                                            break;
                                        }
                                        case 8: {
                                            GameScreen.enterState19();
                                            break;
                                        }
                                        case 9: {
                                            GameScreen.enterState20();
                                            break;
                                        }
                                        case 5: {
                                            GameScreen.startIntro();
                                            break;
                                        }
                                        case 6: {
                                            GameScreen.skipIntro();
                                            break;
                                        }
                                        case 7: {
                                            GameScreen.player.setFacing(!GameScreen.player.isFacingLeft());
                                            break;
                                        }
                                        case 2: {
                                            GameScreen.resetSpeeds();
                                            // Player movement is zeroed only when this runner is
                                            // the global active one.
                                            if (GameScreen.activeDialog == null || GameScreen.activeDialog != this) {
                                                break;
                                            }
                                            GameScreen.player.moveX = 0;
                                            GameScreen.player.moveY = 0;
                                            break;
                                        }
                                        case 3: {
                                            GameScreen.setSpeeds();
                                            break;
                                        }
                                        case 1: {
                                            // Makes stop reload and replay this script once all
                                            // tracks finish.
                                            this.restartOnEnd = true;
                                            break;
                                        }
                                        case 21: {
                                            GameScreen.player.resetPlayState();
                                            break;
                                        }
                                    }
                                }
                                else if (mode == 2) {
                                    switch (actionId) {
                                        case 11: {
                                            // Argument 1 starts a fade with 0 and 127; any other
                                            // value resets the fade colour.
                                            if (dialogId == 1) {
                                                GameScreen.startFade(0, 127);
                                            }
                                            else {
                                                GameScreen.resetFadeColor();
                                            }
                                            break;
                                        }
                                        case 12: {
                                            // With no actor for the id, the global speech bubble
                                            // is freed; otherwise only that actor's bubble is
                                            // freed.
                                            final Actor other = GameScreen.findActor(dialogId);
                                            if (other == null) {
                                                if (GameScreen.dialogBox != null) {
                                                    GameScreen.dialogBox.free();
                                                    SpeechBubble.clearSprites();
                                                    GameScreen.dialogBox = null;
                                                }
                                            }
                                            else if (other.effect2 != null) {
                                                other.effect2.free();
                                                other.effect2 = null;
                                            }
                                            break;
                                        }
                                        case 8: {
                                            // Argument 0 sets bit 0x10 on every type-13 entry of
                                            // drawListC; any other value clears it.
                                            if (dialogId == 0) {
                                                for (int c = 0; c < GameScreen.drawCountC; ++c) {
                                                    if (GameScreen.drawListC[c].type == 13) {
                                                        GameScreen.drawListC[c].flags |= 0x10;
                                                    }
                                                }
                                                break;
                                            }
                                            for (int c = 0; c < GameScreen.drawCountC; ++c) {
                                                if (GameScreen.drawListC[c].type == 13) {
                                                    GameScreen.drawListC[c].flags &= 0xFFFFFFEF;
                                                }
                                            }
                                            break;
                                        }
                                        case 5: {
                                            GameScreen.showText(dialogId);
                                            break;
                                        }
                                        case 1: {
                                            // Maps arguments 0 to 3 onto modes 0, 1, 3 and 5;
                                            // other values are ignored.
                                            if (dialogId == 0) {
                                                GameScreen.setMode(0);
                                                break;
                                            }
                                            if (dialogId == 1) {
                                                GameScreen.setMode(1);
                                                break;
                                            }
                                            if (dialogId == 2) {
                                                GameScreen.setMode(3);
                                                break;
                                            }
                                            if (dialogId == 3) {
                                                GameScreen.setMode(5);
                                                break;
                                            }
                                            break;
                                        }
                                        case 7: {
                                            // 0 selects player state 76; anything else selects 75.
                                            if (dialogId == 0) {
                                                GameScreen.player.setState(76);
                                            }
                                            else {
                                                GameScreen.player.setState(75);
                                            }
                                            break;
                                        }
                                        case 13: {
                                            if (dialogId == 1) {
                                                GameScreen.hasError = true;
                                                break;
                                            }
                                            GameScreen.hasError = false;
                                            break;
                                        }
                                        case 10: {
                                            // A positive argument first replaces params[1]. The
                                            // stored value is then doubled at difficulty 0 or
                                            // halved at difficulty 2, so 50 becomes 100 or 25. An
                                            // argument of 0 only rescales the current value.
                                            if (dialogId > 0) {
                                                GameScreen.player.params[1] = dialogId;
                                            }
                                            if (GameScreen.difficulty == 0) {
                                                GameScreen.player.params[1] <<= 1;
                                                break;
                                            }
                                            if (GameScreen.difficulty == 2) {
                                                GameScreen.player.params[1] >>= 1;
                                                break;
                                            }
                                            break;
                                        }
                                        case 9: {
                                            Actor.addReward(dialogId);
                                            break;
                                        }
                                        case 4: {
                                            GameScreen.player.takeHit(null, dialogId, 0);
                                            break;
                                        }
                                        case 3: {
                                            GameScreen.lookAheadY = GameScreen.absValue(dialogId);
                                            break;
                                        }
                                        case 2: {
                                            GameScreen.lookAheadX = GameScreen.absValue(dialogId);
                                            break;
                                        }
                                    }
                                }
                                else if (mode == 3) {
                                    switch (actionId) {
                                        case 19: {
                                            // Both coordinates are passed in 8-bit fixed point.
                                            GameScreen.showMessage(dialogId << 8, dialogId2 << 8);
                                            break;
                                        }
                                        case 2: {
                                            // Id 0 addresses the global active runner. It is
                                            // stopped and, when the second argument is positive,
                                            // replaced by a new runner for that script that
                                            // inherits this runner's finished flag, so a skip
                                            // carries over. The update then ends after this
                                            // command.
                                            if (dialogId <= 0) {
                                                // Read before stopping, because stop clears finished
                                                // when this runner is the active one.
                                                final boolean wasFinished = this.finished;
                                                if (GameScreen.activeDialog != null) {
                                                    GameScreen.activeDialog.stop();
                                                    GameScreen.activeDialog = null;
                                                }
                                                if (dialogId2 > 0) {
                                                    GameScreen.activeDialog = new ScriptRunner();
                                                    final int saveId = ScriptRunner.indexOfId(dialogId2);
                                                    GameScreen.activeDialog.loadScript(saveId, null);
                                                    GameScreen.activeDialog.restart();
                                                    GameScreen.activeDialog.finished = wasFinished;
                                                    Actor.charged = 0;
                                                }
                                                break;
                                            }
                                            // Otherwise the id names an actor. Its runner is
                                            // stopped (unless it is this one) or created, then
                                            // loaded with the given script; a second argument of 0
                                            // removes the actor's runner instead.
                                            final Actor other = GameScreen.findActor(dialogId);
                                            if (other != null) {
                                                if (other.animation != null) {
                                                    if (other.animation != this) {
                                                        other.animation.stop();
                                                    }
                                                }
                                                else {
                                                    other.animation = new ScriptRunner();
                                                }
                                                if (dialogId2 > 0) {
                                                    final int dialogLevel = ScriptRunner.indexOfId(dialogId2);
                                                    // A runner cannot reload itself inside its own track
                                                    // loop, so the script is queued in pendingScript and
                                                    // swapped in after all tracks.
                                                    if (other.animation == this) {
                                                        this.pendingScript = dialogLevel;
                                                        break;
                                                    }
                                                    other.animation.loadScript(dialogLevel, null);
                                                    other.animation.restart();
                                                    break;
                                                }
                                                other.animation = null;
                                            }
                                            break;
                                        }
                                        case 4: {
                                            GameScreen.scriptEventId = dialogId;
                                            GameScreen.scriptEventValue = dialogId2;
                                            break;
                                        }
                                        case 10: {
                                            // The argument is scaled by 1000, e.g. 3 gives 3000.
                                            Actor.cooldown = dialogId * 1000;
                                            break;
                                        }
                                        case 26: {
                                            GameScreen.player.setState(79);
                                            Effects.startFinale(dialogId, 5, dialogId2);
                                            break;
                                        }
                                        case 11: {
                                            GameScreen.setShake(2, 4, dialogId);
                                            break;
                                        }
                                        case 3: {
                                            final Actor other = GameScreen.findActor(dialogId);
                                            // Sets one parameter slot only when the actor's type
                                            // matches: slot 33 for type 1 here, slot 30 for type 1
                                            // with action 20, slot 5 for type 20 with action 27.
                                            if (other != null && other.type == 1) {
                                                other.params[33] = dialogId2;
                                            }
                                            break;
                                        }
                                        case 20: {
                                            final Actor other = GameScreen.findActor(dialogId);
                                            if (other != null && other.type == 1) {
                                                other.params[30] = dialogId2;
                                            }
                                            break;
                                        }
                                        case 27: {
                                            final Actor other = GameScreen.findActor(dialogId);
                                            if (other != null && other.type == 20) {
                                                other.params[5] = dialogId2;
                                            }
                                            break;
                                        }
                                        case 0: {
                                            // Dialog frames, cursors, the bonus mask and scroll
                                            // layers are not shown while finished is set.
                                            if (!this.finished) {
                                                GameScreen.drawDialogFrame(dialogId << 8, dialogId2 << 8, 0, true, true, true, true);
                                            }
                                            break;
                                        }
                                        case 1: {
                                            if (!this.finished) {
                                                GameScreen.drawDialogFrame(dialogId << 8, dialogId2 << 8, -1, false, true, false, true);
                                            }
                                            break;
                                        }
                                        case 12: {
                                            final Actor other = GameScreen.findActor(dialogId);
                                            if (other != null && other.effect2 != null) {
                                                other.effect2.free();
                                                other.effect2 = null;
                                            }
                                            break;
                                        }
                                        case 25: {
                                            if (!this.finished) {
                                                GameScreen.createCursor(dialogId, dialogId2);
                                            }
                                            break;
                                        }
                                        case 5: {
                                            if (!this.finished) {
                                                // Packs both 16-bit arguments into one int, e.g. 3
                                                // and 7 give 0x30007.
                                                GameScreen.bonusMask = (dialogId << 16) | dialogId2;
                                                GameScreen.clearScreen();
                                            }
                                            break;
                                        }
                                        case 9: {
                                            if (!this.finished) {
                                                // The first argument is halved before use.
                                                GameScreen.initScrollLayer(dialogId >> 1, 0, 100, 0, 0, Constants.screenWidth, Constants.screenHeight);
                                            }
                                            break;
                                        }
                                        case 22: {
                                            final Actor other = GameScreen.findActor(dialogId);
                                            if (other != null) {
                                                if (other.type == 1) {
                                                    // The amount is capped one below params[9] for type
                                                    // 1 (with params[9] 40, 55 becomes 39) or below
                                                    // params[2] for type 0. Other types get it
                                                    // unclamped, with different extra arguments.
                                                    if (dialogId2 >= other.params[9]) {
                                                        dialogId2 = other.params[9] - 1;
                                                    }
                                                    other.onAttacked(other, dialogId2, 3, GameScreen.player.mapSlotToIndex());
                                                }
                                                else if (other.type == 0) {
                                                    if (dialogId2 >= other.params[2]) {
                                                        dialogId2 = other.params[2] - 1;
                                                    }
                                                    other.onAttacked(other, dialogId2, 3, 7);
                                                }
                                                else {
                                                    other.onAttacked(other, dialogId2, 0, -1);
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                                // Handing over to a new global script ends this update
                                if (actionId == 2 && dialogId <= 0 && mode == 3) {
                                    return;
                                }
                            }
                        }
                        else {
                            // Commands 100 and above carry a fixed-size argument block
                            final int skip = GameScreen.sizeOf(opcode);
                            // Commands 100 and above normally fire only on their exact keyframe
                            // tick, but 110 also runs on every tick while a 109 prompt is pending.
                            if ((this.waitFlag >= 0 && opcode == 110) || savedTick == nextTick) {
                                // Arguments are read through a separate cursor, so ptr moves by
                                // the table size whatever the handler reads.
                                int arg = ptr;
                                switch (opcode) {
                                    case 110: {
                                        // The first id is the script started if the prompt key was
                                        // pressed in time; the second is started otherwise.
                                        final int dialogId = (jntArr[arg++] & 0xFF) + ((jntArr[arg++] & 0xFF) << 8);
                                        final int dialogId3 = (jntArr[arg++] & 0xFF) + ((jntArr[arg++] & 0xFF) << 8);
                                        // While the prompt is unanswered, the prompt child is
                                        // placed again at the player and held at the screen centre
                                        // on each tick.
                                        if (!this.waiting && this.waitFlag >= 0) {
                                            if (GameScreen.player.placeChild(this.waitFlag + 92, GameScreen.player.posX, GameScreen.player.posY)) {
                                                GameScreen.player.linkParent();
                                            }
                                            GameScreen.player.child.screenX = ScreenConstants.centerX;
                                            GameScreen.player.child.screenY = ScreenConstants.centerY;
                                            GameScreen.player.child.restoreTile();
                                        }
                                        // Key presses count only before the keyframe and for wait
                                        // ids below 10. A press answers the prompt and sets
                                        // waitFlag to -1, so before the keyframe this handler
                                        // stops running.
                                        if (savedTick < nextTick && this.waitFlag < 10 && !this.waiting && GameScreen.isKeyDown(this.flagMask)) {
                                            this.waiting = true;
                                            this.waitFlag = -1;
                                            GameScreen.bonusVisible = false;
                                            GameScreen.player.detachMount();
                                        }
                                        // At the keyframe the prompt state is cleared and one of
                                        // the two scripts replaces the global active runner; ids
                                        // outside 1 to 59999 start nothing.
                                        if (savedTick == nextTick) {
                                            ScriptRunner.sceneIndex = -1;
                                            GameScreen.player.overrideAnim = -1;
                                            GameScreen.bonusVisible = false;
                                            GameScreen.player.detachMount();
                                            if (this.waiting) {
                                                GameScreen.selectCameraTarget(39);
                                                if (dialogId > 0 && dialogId < 60000) {
                                                    if (GameScreen.activeDialog != null) {
                                                        GameScreen.activeDialog.stop();
                                                        GameScreen.activeDialog = null;
                                                    }
                                                    this.waitFlag = -1;
                                                    GameScreen.activeDialog = new ScriptRunner();
                                                    final int there = ScriptRunner.indexOfId(dialogId);
                                                    GameScreen.activeDialog.loadScript(there, null);
                                                    GameScreen.activeDialog.restart();
                                                    Actor.charged = 0;
                                                }
                                            }
                                            else if (dialogId3 > 0 && dialogId3 < 60000) {
                                                if (GameScreen.activeDialog != null) {
                                                    GameScreen.activeDialog.stop();
                                                    GameScreen.activeDialog = null;
                                                }
                                                this.waitFlag = -1;
                                                GameScreen.activeDialog = new ScriptRunner();
                                                final int there = ScriptRunner.indexOfId(dialogId3);
                                                GameScreen.activeDialog.loadScript(there, null);
                                                GameScreen.activeDialog.restart();
                                                Actor.charged = 0;
                                            }
                                        }
                                        break;
                                    }
                                    case 103: {
                                        // The player attaches only to actors of type 33, 1 or 36.
                                        final short id = (short)((jntArr[arg++] & 0xFF) + ((jntArr[arg++] & 0xFF) << 8));
                                        final Actor other = GameScreen.findActor(id);
                                        if (other != null && (other.type == 33 || other.type == 1 || other.type == 36)) {
                                            GameScreen.player.attachTo(other);
                                        }
                                        break;
                                    }
                                    case 112: {
                                        final int dialogId = (jntArr[arg++] & 0xFF) + ((jntArr[arg++] & 0xFF) << 8);
                                        final int dialogId3 = (jntArr[arg++] & 0xFF) + ((jntArr[arg++] & 0xFF) << 8);
                                        // Opens the menu; update then handles only input until one
                                        // of these ids is confirmed.
                                        this.optionA = dialogId;
                                        this.optionB = dialogId3;
                                        this.menuOpen = true;
                                        break;
                                    }
                                    case 106: {
                                        final short id = (short)((jntArr[arg++] & 0xFF) + ((jntArr[arg++] & 0xFF) << 8));
                                        final short dialogId = (short)((jntArr[arg++] & 0xFF) + ((jntArr[arg++] & 0xFF) << 8));
                                        // A first value of 1 passes the second to setLimit; any
                                        // other value calls resetScale instead.
                                        if (id == 1) {
                                            GameScreen.setLimit(dialogId);
                                        }
                                        else {
                                            GameScreen.resetScale();
                                        }
                                        break;
                                    }
                                    case 107: {
                                        final int id = (jntArr[arg++] & 0xFF) + ((jntArr[arg++] & 0xFF) << 8);
                                        if (id == 1) {
                                            GameScreen.flagB = true;
                                        }
                                        else {
                                            GameScreen.flagB = false;
                                        }
                                        break;
                                    }
                                    case 105: {
                                        final short id = (short)((jntArr[arg++] & 0xFF) + ((jntArr[arg++] & 0xFF) << 8));
                                        final short dialogId5 = (short)((jntArr[arg++] & 0xFF) + ((jntArr[arg++] & 0xFF) << 8));
                                        final Actor other = GameScreen.findActor(id);
                                        if (other != null && other.type == 0) {
                                            // The second argument decides the lock (1 locks), but
                                            // it is applied only when the id finds a type-0 actor,
                                            // and it always goes to the player.
                                            GameScreen.player.locked = (dialogId5 == 1);
                                        }
                                        break;
                                    }
                                    case 115: {
                                        final int id = (jntArr[arg++] & 0xFF) + ((jntArr[arg++] & 0xFF) << 8);
                                        final int dialogId3 = (jntArr[arg++] & 0xFF) + ((jntArr[arg++] & 0xFF) << 8);
                                        GameScreen.playEffect(id, dialogId3);
                                        break;
                                    }
                                    case 114: {
                                        final int id2 = (jntArr[arg++] & 0xFF) + ((jntArr[arg++] & 0xFF) << 8);
                                        // Skipped while finished is set, like the other on-screen
                                        // commands.
                                        if (!this.finished) {
                                            GameScreen.selectCameraTarget(id2);
                                        }
                                        break;
                                    }
                                    case 116: {
                                        final int id = (jntArr[arg++] & 0xFF) + ((jntArr[arg++] & 0xFF) << 8);
                                        GameScreen.player.setSlotType(id);
                                        break;
                                    }
                                    case 113: {
                                        // The first value is an actor id, and the next two form
                                        // the aim point, stored in 8-bit fixed point.
                                        final int cam1X = (jntArr[arg++] & 0xFF) + ((jntArr[arg++] & 0xFF) << 8);
                                        final int cam1Y = (jntArr[arg++] & 0xFF) + ((jntArr[arg++] & 0xFF) << 8);
                                        final int bp1Y = (jntArr[arg++] & 0xFF) + ((jntArr[arg++] & 0xFF) << 8);
                                        final Actor other = GameScreen.findActor(cam1X);
                                        if (other == null) {
                                            ScriptRunner.targetFound = false;
                                        }
                                        else if (other.type == 0) {
                                            ScriptRunner.targetFound = true;
                                            GameScreen.player.aimX = cam1Y << 8;
                                            GameScreen.player.aimY = bp1Y << 8;
                                        }
                                        break;
                                    }
                                    case 102: {
                                        final short id = (short)((jntArr[arg++] & 0xFF) + ((jntArr[arg++] & 0xFF) << 8));
                                        // Layout: signed actor id, one mirror byte (1 means
                                        // mirrored), then three signed 16-bit values.
                                        final boolean mirrored = (jntArr[arg++] & 0xFF) == 0x1;
                                        final short mode = (short)((jntArr[arg++] & 0xFF) + ((jntArr[arg++] & 0xFF) << 8));
                                        final short srcX = (short)((jntArr[arg++] & 0xFF) + ((jntArr[arg++] & 0xFF) << 8));
                                        final short srcY = (short)((jntArr[arg++] & 0xFF) + ((jntArr[arg++] & 0xFF) << 8));
                                        final Actor other = GameScreen.findActor(id);
                                        // With no actor, the global speech bubble is replaced but
                                        // not recreated while skipping. With an actor, its own
                                        // bubble is replaced even when skipping.
                                        if (other == null) {
                                            if (GameScreen.dialogBox != null) {
                                                GameScreen.dialogBox.free();
                                                SpeechBubble.clearSprites();
                                                GameScreen.dialogBox = null;
                                            }
                                            if (!this.finished) {
                                                GameScreen.dialogBox = new SpeechBubble();
                                                GameScreen.dialogBox.initialize(null, GameScreen.sprites[6], mirrored, mode, srcX, srcY);
                                            }
                                        }
                                        else {
                                            if (other.effect2 != null) {
                                                other.effect2.free();
                                                other.effect2 = null;
                                            }
                                            other.effect2 = new SpeechBubble();
                                            other.effect2.initialize(other, GameScreen.sprites[6], mirrored, mode, srcX, srcY);
                                        }
                                        break;
                                    }
                                    case 100: {
                                        // Signed counterpart of opcode 25 that addresses any actor
                                        // by id on the exact tick.
                                        final short id2 = (short)((jntArr[arg++] & 0xFF) + ((jntArr[arg++] & 0xFF) << 8));
                                        final short property2 = (short)((jntArr[arg++] & 0xFF) + ((jntArr[arg++] & 0xFF) << 8));
                                        final short propValue2 = (short)((jntArr[arg++] & 0xFF) + ((jntArr[arg++] & 0xFF) << 8));
                                        final Actor other = GameScreen.findActor(id2);
                                        if (other != null) {
                                            ScriptRunner.applyProperty(other, property2, propValue2);
                                        }
                                        break;
                                    }
                                    case 117: {
                                        final int id = (jntArr[arg++] & 0xFF) + ((jntArr[arg++] & 0xFF) << 8);
                                        GameScreen.player.setAbilityType(id);
                                        break;
                                    }
                                    case 109: {
                                        final int id = (jntArr[arg++] & 0xFF) + ((jntArr[arg++] & 0xFF) << 8);
                                        // The wait id selects the prompt child (id + 92) and the
                                        // key bit 1 << id; id 5 also forces player animation 26.
                                        ScriptRunner.sceneIndex = id;
                                        if (id == 5) {
                                            GameScreen.player.overrideAnim = 26;
                                        }
                                        this.flagMask = 1 << (this.waitFlag = id);
                                        if (GameScreen.player.placeChild(this.waitFlag + 92, GameScreen.player.posX, GameScreen.player.posY)) {
                                            GameScreen.player.linkParent();
                                            GameScreen.player.child.screenX = ScreenConstants.centerX;
                                            GameScreen.player.child.screenY = ScreenConstants.centerY;
                                            GameScreen.player.child.restoreTile();
                                        }
                                        // A new prompt starts unanswered.
                                        this.waiting = false;
                                        // Some key bits gain a second bit: 4 becomes 1028, 256
                                        // becomes 2304, 16 becomes 4112, 64 becomes 8256 and 32
                                        // becomes 16416, adding 1024, 2048, 4096, 8192 and 16384
                                        // respectively.
                                        if (this.flagMask == 4) {
                                            this.flagMask = 1028;
                                        }
                                        else if (this.flagMask == 256) {
                                            this.flagMask = 2304;
                                        }
                                        else if (this.flagMask == 16) {
                                            this.flagMask = 4112;
                                        }
                                        else if (this.flagMask == 64) {
                                            this.flagMask = 8256;
                                        }
                                        else if (this.flagMask == 32) {
                                            this.flagMask = 16416;
                                        }
                                        break;
                                    }
                                    case 118: {
                                        final int id = (jntArr[arg++] & 0xFF) + ((jntArr[arg++] & 0xFF) << 8);
                                        GameScreen.player.setSpeeds(id);
                                        break;
                                    }
                                }
                            }
                            // Moves past the fixed-size argument block whether or not the command
                            // ran.
                            ptr += skip;
                            // If the 110 handler stopped this runner as the global active one, its
                            // offsets may be gone, so the update ends here.
                            if (opcode == 110 && savedTick == nextTick && this.isFinished()) {
                                return;
                            }
                        }
                    }
                    // The read position moves past the keyframe once its tick is reached or
                    // passed. Before that, the same keyframe is read again each update so
                    // interpolation can continue.
                    if (savedTick == nextTick) {
                        this.offsets[k] = ptr;
                    }
                    else if (nextTick < savedTick) {
                        this.offsets[k] = ptr;
                    }
                    if (this.offsets[k] < jntArr.length - 2) {
                        allDone = false;
                    }
                    // No position command was current, so nothing moves for this track.
                    if (tickLo3 < 0) {
                        continue;
                    }
                    // The camera moves by the remaining distance divided by the ticks left, e.g.
                    // from x 100 toward 160 with 3 ticks left it goes to 120.
                    if (action == 1) {
                        GameScreen.setCameraTarget(GameScreen.cameraX + (destX - GameScreen.cameraX) / (tickLo3 - savedTick + 1), GameScreen.cameraY + (destY - GameScreen.cameraY) / (tickLo3 - savedTick + 1));
                    }
                    else {
                        if (owner == null) {
                            continue;
                        }
                        // Bit 0 of the field byte interpolates in whole pixels from the actor's
                        // fixed-point position; at x 100 with target 160 and two ticks beyond this
                        // one, the step is 20 and x becomes 120.
                        if ((field & 0x1) != 0x0) {
                            final int velX = (destX - (owner.posX >> 8)) / (tickLo3 - savedTick + 1);
                            final int velY = (destY - (owner.posY >> 8)) / (tickLo3 - savedTick + 1);
                            if (this.toggleB) {
                                this.moveDelta = velX;
                            }
                            owner.posX += velX << 8;
                            owner.posY += velY << 8;
                        }
                        else {
                            // Without bit 0 the actor jumps straight to the target, and only on
                            // the keyframe tick.
                            if (savedTick != tickLo3) {
                                continue;
                            }
                            if (this.toggleB) {
                                this.moveDelta = destX;
                            }
                            // Targets are in pixels; actor positions are stored shifted left by 8.
                            owner.posX = destX << 8;
                            owner.posY = destY << 8;
                        }
                    }
                }
            }
            // stop may reload this same script when restartOnEnd is set.
            if (allDone) {
                this.stop();
            }
            // A queued self-replacement runs after the track loop: stop, load the queued index,
            // then restart from tick 0.
            if (this.pendingScript != -1) {
                this.stop();
                this.loadScript(this.pendingScript, null);
                this.restart();
            }
        }
    }
    
    /**
     * Maps an external script id to its position in mapAttributes, and that position is then used
     * as a mapLayers index. The first match wins, and -1 means no match.
     */
    public static int indexOfId(final int xp) {
        int a = 0;
        while (a < GameScreen.mapAttributes.length) {
            if (GameScreen.mapAttributes[a] == xp) {
                return a;
            }
            ++a;
        }
        return -1;
    }
    
    /**
     * Returns the index of the first script that has a kind-2 track whose 16-bit actor id equals
     * the argument, checking scripts and tracks in order; -1 if none does.
     */
    public static int findOwner(final int state) {
        for (int level = 0; level < GameScreen.mapLayers.length; ++level) {
            final byte[][] animData = GameScreen.mapLayers[level];
            for (int r = 0; r < animData.length; ++r) {
                final byte[] track = animData[r];
                if (track[0] == 2 && (track[2] & 0xFF) + ((track[3] & 0xFF) << 8) == state) {
                    return level;
                }
            }
        }
        return -1;
    }
    
    /**
     * Shared by opcodes 25 and 100. Property 0 sets depth (negative values ignored), 1 edits flag
     * bits, 2 destroys, 3 deactivates and 4 sets the flag from value > 0; other properties do
     * nothing.
     */
    private static void applyProperty(final Actor actor, final int property, final int value) {
        switch (property) {
            case 0: {
                if (value >= 0) {
                    actor.depth = value;
                    break;
                }
                break;
            }
            case 1: {
                // Values 0 to 2 toggle bits (0 toggles 0x10000, 1 toggles 0x20, 2 toggles both
                // 0x20 and 0x10). Value 3 clears 0x20 and 0x10 and sets 0x8 and 0x4; other values
                // do nothing.
                switch (value) {
                    case 0: {
                        if ((actor.flags & 0x10000) == 0x0) {
                            actor.flags |= 0x10000;
                            break;
                        }
                        actor.flags &= 0xFFFEFFFF;
                        break;
                    }
                    case 1: {
                        if ((actor.flags & 0x20) == 0x0) {
                            actor.flags |= 0x20;
                            break;
                        }
                        actor.flags &= 0xFFFFFFDF;
                        break;
                    }
                    case 2: {
                        if ((actor.flags & 0x20) == 0x0) {
                            actor.flags |= 0x20;
                        }
                        else {
                            actor.flags &= 0xFFFFFFDF;
                        }
                        if ((actor.flags & 0x10) == 0x0) {
                            actor.flags |= 0x10;
                            break;
                        }
                        actor.flags &= 0xFFFFFFEF;
                        break;
                    }
                    case 3: {
                        actor.flags &= 0xFFFFFFDF;
                        actor.flags &= 0xFFFFFFEF;
                        actor.flags |= 0x8;
                        actor.flags |= 0x4;
                        break;
                    }
                }
                break;
            }
            case 2: {
                actor.destroy();
                break;
            }
            case 3: {
                actor.deactivate();
                break;
            }
            case 4: {
                actor.setFlag(value > 0);
                break;
            }
        }
    }
    
    /**
     * Draws the two menu options 60 pixels either side of the screen centre, using frame 112 for a
     * plain button and 113 for the highlighted one, with text entries 6 and 7 as labels. The menu
     * flag is read from the global active runner, the highlight from this runner's choice.
     */
    final void draw(final ClipTarget g) {
        if (GameScreen.activeDialog.menuOpen) {
            final int frameA = (this.choice == 0) ? 1 : 0;
            GameScreen.images[4].drawFrame(g, frameA + 28 * 4, 0, ScreenConstants.centerX - 60, ScreenConstants.centerY, 0);
            GameScreen.sprites[6].drawText(g, GameScreen.getText(6), ScreenConstants.centerX - 60, ScreenConstants.centerY, 3);
            final int frameB = (this.choice == 1) ? 1 : 0;
            GameScreen.images[4].drawFrame(g, frameB + 28 * 4, 0, ScreenConstants.centerX + 60, ScreenConstants.centerY, 0);
            GameScreen.sprites[6].drawText(g, GameScreen.getText(7), ScreenConstants.centerX + 60, ScreenConstants.centerY, 3);
        }
    }
}
