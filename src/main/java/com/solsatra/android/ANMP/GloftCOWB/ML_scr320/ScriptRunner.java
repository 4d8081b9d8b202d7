/*
 * Plays scripted sequences stored as per-track byte streams in GameScreen.savedMapData, one slot
 * per script, with script ids mapped to slots through GameScreen.savedShorts. A runner is loaded
 * with start, begun with begin, and then advanced one frame per update call. Each track holds
 * timed blocks of commands that move the camera or units, change unit flags and attributes, show
 * dialogs, play sounds, run key prompts and two-way choices, and switch to other scripts. Static
 * fields share ramp, scene and hit state across runners, and script switches replace
 * GameScreen.currentScript. stop ends the script or repeats it, and restores the view after camera
 * scripts.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

public final class ScriptRunner {
    /**
     * Set by op 113: true when the named unit exists and has type 0, false when no unit is found;
     * a found unit of another type leaves it unchanged.
     */
    public static boolean hitFlag;
    /**
     * Shared across runners: true between the two-argument command 6 step that starts a brightness
     * ramp and the one that ends it; while true, the updates in between step GameScreen.brightness
     * toward the target.
     */
    public static boolean rampActive;
    /**
     * Set true by loadScript and cleared at the start of every update call, so it is true only
     * between a load and the next update of any runner.
     */
    public static boolean running;
    /**
     * Set from op 109's argument and reset to -1 when op 110 reaches its frame; the static
     * initializer also starts it at -1.
     */
    public static int sceneId;
    /**
     * When non-null, used in place of the unit lookup for type 2 and type 3 tracks and for ops
     * 34-36; stop keeps it for a repeat and nulls it otherwise.
     */
    private Unit owner;
    /**
     * Set whenever a type 1 track is processed; stop restores the view mode and camera bounds only
     * when it is true.
     */
    private boolean stageStarted;
    /**
     * Slot in GameScreen.savedMapData of the loaded script, -1 before any load; update does
     * nothing while it is negative.
     */
    public int scriptIndex;
    /**
     * Set when skipping is armed and the key mask 65536 is down. It keeps update running while
     * paused, bypasses slow motion, and suppresses HUD dialogs, script sounds, tile sprites,
     * locks, frame draws and layout changes.
     */
    public boolean skipRequested;
    /**
     * Armed by one-argument command 12; the skip key is checked only while it is true, and stop
     * clears it.
     */
    public boolean skipPending;
    /**
     * Set by one-argument command 1; stop then reloads the same script and restarts it at frame 0
     * instead of releasing its tracks.
     */
    private boolean repeatOnEnd;
    /**
     * Slot to switch to once the current update finishes, used when a command asks to restart the
     * runner that is executing it; reset to -1 at the start of each active update.
     */
    private int pendingScript;
    /**
     * Frame counter: -1 after loading, 0 after begin, incremented once per executed update, -2
     * after stop. isRunning needs it to be non-negative, and isFinished treats -2 as done.
     */
    private short timer;
    /**
     * While true, update skips the script unless a skip has been requested; choice input is still
     * handled because that branch is checked first.
     */
    public boolean paused;
    /**
     * Key mask that op 110 tests with GameScreen.isKeyDown, derived from sceneId by op 109.
     */
    private int levelMask;
    /**
     * Holds sceneId while a timed key prompt is open and -1 otherwise. While it is non-negative,
     * op 110 runs on every update instead of only at its frame, and a value of 10 or more keeps
     * the prompt from being completed.
     */
    private int levelIndex;
    /**
     * Records whether levelMask was pressed before op 110's frame; it picks between that op's
     * success and fail scripts.
     */
    private boolean levelDone;
    /**
     * 0 or 1, flipped by the key mask 12368 in choice mode; 0 picks choiceA and highlights the
     * left button in render, 1 picks choiceB and the right one.
     */
    private int choice;
    /**
     * Set by op 112 together with choiceA and choiceB, the script ids to run for each answer;
     * while it is set, update only handles the choice input and the script timer does not advance.
     */
    private boolean choiceMode;
    private int choiceA;
    private int choiceB;
    /**
     * Flipped by one-argument command 10 and reset to false by loadScript.
     */
    public boolean toggleFlagA;
    /**
     * Flipped by one-argument command 11 and reset by loadScript; while true, unit track movement
     * writes into lastOffset.
     */
    public boolean recordProgress;
    /**
     * Written only while recordProgress is set: the last X step of a gliding unit track, or the X
     * it jumped to, in pixels; loadScript resets it to 0.
     */
    public int lastOffset;
    /**
     * Read position in each track's byte array, one entry per track, initialised by loadScript
     * from the start offset stored in that track. A track is exhausted once its offset reaches
     * length - 2, where the two trailing offset bytes begin.
     */
    private int[] trackOffsets;
    
    /**
     * Leaves the runner idle, with scriptIndex -1 so update ignores it until start and begin are
     * called; timer keeps its default 0 and choice starts on the second answer.
     */
    public ScriptRunner() {
        this.lastOffset = 0;
        this.scriptIndex = -1;
        this.owner = null;
        this.stageStarted = false;
        this.skipPending = false;
        this.pendingScript = -1;
        this.levelMask = 0;
        this.levelIndex = -1;
        this.levelDone = false;
        this.choice = 1;
        this.choiceMode = false;
        this.choiceA = -1;
        this.choiceB = -1;
    }
    
    /**
     * Binds a script slot, resets the per-run flags and caches each track's start offset. timer
     * becomes -1, so the script is loaded but not running until begin sets it to 0. index must be
     * a valid slot of GameScreen.savedMapData.
     */
    private void loadScript(final int index, final Unit owner) {
        this.owner = owner;
        this.timer = -1;
        this.stageStarted = false;
        this.repeatOnEnd = false;
        this.toggleFlagA = false;
        this.recordProgress = false;
        this.lastOffset = 0;
        ScriptRunner.running = true;
        final byte[][] tracks = GameScreen.savedMapData[index];
        this.trackOffsets = new int[tracks.length];
        // Offsets are little-endian: trailing bytes 0x2C, 0x01 give 44 + (1 << 8) = 300.
        for (int i = 0; i < tracks.length; ++i) {
            final byte[] track = tracks[i];
            // each track keeps its start offset in its last two bytes
            this.trackOffsets[i] = ((track[track.length - 2] & 0xFF) + ((track[track.length - 1] & 0xFF) << 8) & 0xFFFF);
        }
        this.scriptIndex = index;
    }
    
    /**
     * Loads the slot without an owner. The caller must still call begin before update runs it, as
     * every switch in update does by calling start and then begin.
     */
    public final void start(final int index) {
        this.loadScript(index, null);
    }
    
    /**
     * Starts playback at frame 0 and clears any skip left over, so the next update executes the
     * blocks whose frame is 0.
     */
    public final void begin() {
        this.skipRequested = false;
        this.timer = 0;
    }
    
    /**
     * Maps a script id to a slot by linear search of GameScreen.savedShorts and returns the first
     * match or -1. The slot it returns is passed to start, which indexes savedMapData with it.
     */
    public static int findScriptIndex(final int id) {
        for (int i = 0; i < GameScreen.savedShorts.length; ++i) {
            if (GameScreen.savedShorts[i] == id) {
                return i;
            }
        }
        return -1;
    }
    
    // finds the script with a unit track (type 2) bound to the given unit id
    public static int findScriptByTag(final int id) {
        for (int i = 0; i < GameScreen.savedMapData.length; ++i) {
            final byte[][] tracks = GameScreen.savedMapData[i];
            for (int j = 0; j < tracks.length; ++j) {
                final byte[] track = tracks[j];
                // Ids are compared after masking to 16 bits, so only ids 0-65535 can match, and
                // the first matching script wins even if later scripts bind the same unit.
                if (track[0] == 2 && ((track[2] & 0xFF) + ((track[3] & 0xFF) << 8) & 0xFFFF) == id) {
                    return i;
                }
            }
        }
        return -1;
    }
    
    /**
     * Ends playback: timer -2 makes isFinished true and isRunning false. Script switches inside
     * update can call this on the runner that is still executing, so callers that keep decoding
     * afterwards check isFinished or return.
     */
    public final void stop() {
        this.skipPending = false;
        this.skipRequested = false;
        this.timer = -2;
        // Only the current script clears GameScreen.focusItem; runners held by units leave it set.
        if (GameScreen.currentScript == this) {
            GameScreen.focusItem = null;
        }
        // View restoration follows only scripts that ran a camera track, and it is skipped while
        // gameCore is in state 74, which one-argument command 23 sets. Partner type 33 restores
        // view mode 7, type 36 mode 8, and anything else mode 1 plus onDeliveryDone; each path
        // resets the camera bounds.
        if (this.stageStarted && GameScreen.gameCore != null && GameScreen.gameCore.state != 74) {
            if (GameScreen.gameCore != null && GameScreen.gameCore.partner != null && GameScreen.gameCore.partner.type == 33) {
                GameScreen.setViewMode(7);
                GameScreen.resetBounds(GameScreen.cameraBounds);
            }
            else if (GameScreen.gameCore != null && GameScreen.gameCore.partner != null && GameScreen.gameCore.partner.type == 36) {
                GameScreen.setViewMode(8);
                GameScreen.resetBounds(GameScreen.cameraBounds);
            }
            else {
                GameScreen.setViewMode(1);
                GameScreen.resetBounds(GameScreen.cameraBounds);
                GameScreen.onDeliveryDone();
            }
        }
        // A repeating script is reloaded with its own slot and owner and put straight at frame 0,
        // so it keeps running without another begin.
        if (this.repeatOnEnd) {
            this.skipPending = false;
            this.loadScript(this.scriptIndex, this.owner);
            this.timer = 0;
        }
        else {
            // Otherwise the cached offsets and owner are released; update no longer reaches them
            // because timer is now -2.
            this.trackOffsets = null;
            this.owner = null;
        }
    }
    
    public final void pause() {
        this.paused = true;
    }
    
    public final void resume() {
        this.paused = false;
    }
    
    /**
     * True only between begin, or a repeat restart, and stop; a script that is loaded but not
     * begun is neither running nor finished.
     */
    public final boolean isRunning() {
        return this.scriptIndex >= 0 && this.timer >= 0;
    }
    
    /**
     * True when nothing was ever loaded or after stop; op 110 uses it to detect that a script
     * switch stopped this runner.
     */
    public final boolean isFinished() {
        return (this.scriptIndex < 0 || this.timer == -2) ? true : false;
    }
    
    /**
     * Executes one frame: the choice input if a choice is open, otherwise the current block of
     * every unexhausted track. A block's offset advances only once its frame is reached, so a
     * future block is read again on every update and its interpolating commands step toward their
     * targets. The method ends by stopping when all tracks are exhausted and by applying a
     * deferred script switch.
     */
    public final void update() {
        // Cleared on every call; loadScript sets it again, so it flags a load that happened since
        // the previous update.
        ScriptRunner.running = false;
        if (this.choiceMode) {
            // The key mask 12368 flips between the two answers on every update it is reported
            // down.
            if (GameScreen.isKeyDown(12368)) {
                this.choice = ((this.choice == 1) ? 0 : 1);
            }
            int nextScript = -1;
            // The key mask 49184 confirms with sound 12 and leaves choice mode, taking choiceA for
            // answer 0 and choiceB for answer 1.
            if (GameScreen.isKeyDown(49184)) {
                GameScreen.playSound(12);
                if (this.choice == 0) {
                    nextScript = this.choiceA;
                    this.choiceMode = false;
                }
                else {
                    nextScript = this.choiceB;
                    this.choiceMode = false;
                }
            }
            // Script ids outside 1-59999, including -1 when nothing was confirmed, start nothing.
            // A valid id replaces GameScreen.currentScript: the old runner is stopped first, then
            // a new one is looked up by id, started and begun, and Unit.dialogPending is cleared.
            // Every script switch below uses the same sequence.
            if (nextScript > 0 && nextScript < 60000) {
                if (GameScreen.currentScript != null) {
                    GameScreen.currentScript.stop();
                    GameScreen.currentScript = null;
                }
                GameScreen.currentScript = new ScriptRunner();
                final int scriptSlot = findScriptIndex(nextScript);
                GameScreen.currentScript.start(scriptSlot);
                GameScreen.currentScript.begin();
                Unit.dialogPending = 0;
            }
        }
        else if (!this.paused || this.skipRequested) {
            // Reset so that only a switch requested during this call is applied at the end.
            this.pendingScript = -1;
            // Holds the unit resolved by ops 34-36 for the command being decoded, and is cleared
            // after each such command.
            Unit owner = null;
            // Skipping needs both the flag armed by one-argument command 12 and the key mask
            // 65536; the request then stays set until stop or begin clears it.
            if (this.skipPending && GameScreen.isKeyDown(65536)) {
                GameScreen.playSound(12);
                this.skipRequested = true;
                GameScreen.resetCounters();
            }
            // Only a begun, unstopped script executes; a loaded but not begun script (timer -1)
            // and a stopped one (-2) fall through.
            if (this.scriptIndex >= 0 && this.timer >= 0) {
                final byte[][] tracks = GameScreen.savedMapData[this.scriptIndex];
                // The frame being executed is the timer before the increment below, so the first
                // update after begin executes frame 0; every block and command compares its frame
                // against this local.
                final short timer = this.timer;
                // In slow motion, the script only advances on frames where frameCounter is a
                // multiple of slowMotionFactor, so playback runs slower by that factor. A requested
                // skip bypasses this so the script fast-forwards. The early return also leaves the
                // timer untouched on the frames it skips.
                if (!this.skipRequested && GameScreen.slowMotion && MathUtil.frameCounter % GameScreen.slowMotionFactor != 0) {
                    return;
                }
                ++this.timer;
                // Starts at 1 and is cleared by any track that still has data after this call;
                // tracks already exhausted before the call are skipped and never clear it.
                int allDone = 1;
                for (int i = 0; i < tracks.length; ++i) {
                    Unit trackUnit = null;
                    final byte[] track = tracks[i];
                    // A track is exhausted when its offset reaches the two trailing offset bytes.
                    if (this.trackOffsets[i] < track.length - 2) {
                        final byte trackType = track[0];
                        final byte trackFlags = track[1];
                        // The track type picks the target of the block: type 1 drives the camera,
                        // type 2 binds a unit by its id, and type 3 binds a unit by a key built
                        // from the id, this script's slot and the track index. Other types have no
                        // target unit.
                        switch (trackType) {
                            case 1: {
                                // Every update that processes a camera track applies view mode 2
                                // again and marks the stage, which later makes stop restore the
                                // view.
                                GameScreen.setViewMode(2);
                                this.stageStarted = true;
                                break;
                            }
                            case 2: {
                                final int unitId = (track[2] & 0xFF) + ((track[3] & 0xFF) << 8);
                                if (this.owner != null) {
                                    trackUnit = this.owner;
                                }
                                else {
                                    trackUnit = GameScreen.findObjectSorted(unitId);
                                }
                                // On frame 0 the unit's two lowest flag bits are cleared before
                                // any block command runs.
                                if (timer == 0 && trackUnit != null) {
                                    trackUnit.flags &= ~3;
                                }
                                break;
                            }
                            case 3: {
                                // The key packs the signed 16-bit id into the high half, the slot
                                // into bits 8-15 and the track index into the low byte: for id 5,
                                // slot 2 and track 1 it is (5 << 16) + (2 << 8) + 1 = 328193.
                                final int unitKey = ((short)((track[2] & 0xFF) + ((track[3] & 0xFF) << 8)) << 16) + (this.scriptIndex << 8) + i;
                                if (this.owner != null) {
                                    trackUnit = this.owner;
                                    break;
                                }
                                trackUnit = GameScreen.findObjectSorted(unitKey);
                                break;
                            }
                        }
                        // block header: frame number, then command count
                        int pos = this.trackOffsets[i];
                        // The frame is a signed little-endian 16-bit value, so bytes 0x0A, 0x00
                        // give frame 10; the command count is read as a signed byte.
                        final short frame = (short)((track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8));
                        final byte commandCount = track[pos + 2];
                        pos += 3;
                        // Movement produced by this block: moveEnd stays -1 unless a move
                        // command's frame is still current or ahead, and the step is applied only
                        // after all commands are decoded.
                        short moveEnd = -1;
                        int moveY = 0;
                        int moveX = 0;
                        // Each command is one opcode byte followed by its arguments. Every branch
                        // must advance pos by the full argument size even when the command does
                        // not execute, or the rest of the block is misread.
                        for (int k = 0; k < commandCount; ++k) {
                            final byte op = track[pos++];
                            decode: {
                                // Opcodes 100 and above run only when their frame equals the
                                // executed frame, except op 110, which also runs on every update
                                // while a key prompt is open; the block is still current on those
                                // earlier updates because its offset has not advanced.
                                if (op >= 100) {
                                    // argument size of these commands comes from a table
                                    final int argSize = GameScreen.getIdFromTable(op);
                                    if ((this.levelIndex >= 0 && op == 110) || timer == frame) {
                                        switch (op) {
                                            case 100: {
                                                // Op 100 changes one attribute of a unit found by
                                                // id; all three arguments are little-endian 16-bit
                                                // values.
                                                final short unitId = (short)((track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8));
                                                final short attribute = (short)((track[pos + 2] & 0xFF) + ((track[pos + 3] & 0xFF) << 8));
                                                final short attrValue = (short)((track[pos + 4] & 0xFF) + ((track[pos + 5] & 0xFF) << 8));
                                                final Unit unit = GameScreen.findObjectSorted(unitId);
                                                if (unit != null) {
                                                    applyAttribute(unit, attribute, attrValue);
                                                }
                                                break;
                                            }
                                            case 109: {
                                                // Op 109 opens a timed key prompt: the scene id sets
                                                // levelIndex and the key mask, and ensureAttached is
                                                // called with sceneId + 92 and gameCore's position,
                                                // after which the attached object is placed at
                                                // screen position 160, 120.
                                                ScriptRunner.sceneId = (track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8);
                                                if (ScriptRunner.sceneId == 5) {
                                                    GameScreen.gameCore.overrideFrame = 26;
                                                }
                                                this.levelIndex = ScriptRunner.sceneId;
                                                this.levelMask = 1 << ScriptRunner.sceneId;
                                                if (GameScreen.gameCore.ensureAttached(this.levelIndex + 92, GameScreen.gameCore.posX, GameScreen.gameCore.posY)) {
                                                    GameScreen.gameCore.linkAttached();
                                                    GameScreen.gameCore.attachedTo.screenX = 160;
                                                    GameScreen.gameCore.attachedTo.screenY = 120;
                                                    GameScreen.gameCore.attachedTo.restoreCell();
                                                }
                                                // The prompt starts not done. For scene ids 2, 4, 5,
                                                // 6 and 8 the single-bit mask gains a second, higher
                                                // bit; for example, id 2 gives 1 << 2 = 4, which
                                                // becomes 4 | 1024 = 1028. Other ids keep 1 << id.
                                                this.levelDone = false;
                                                if (this.levelMask == 4) {
                                                    this.levelMask = 1028;
                                                    break;
                                                }
                                                if (this.levelMask == 256) {
                                                    this.levelMask = 2304;
                                                    break;
                                                }
                                                if (this.levelMask == 16) {
                                                    this.levelMask = 4112;
                                                    break;
                                                }
                                                if (this.levelMask == 64) {
                                                    this.levelMask = 8256;
                                                    break;
                                                }
                                                if (this.levelMask == 32) {
                                                    this.levelMask = 16416;
                                                    break;
                                                }
                                                break;
                                            }
                                            case 110: {
                                                // Op 110 resolves the prompt, with two script ids:
                                                // one for success and one for failure.
                                                final int successScript = (track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8);
                                                final int failScript = (track[pos + 2] & 0xFF) + ((track[pos + 3] & 0xFF) << 8);
                                                // While the prompt is open, the attached object is
                                                // ensured again and put back at 160, 120 on every
                                                // update.
                                                if (!this.levelDone && this.levelIndex >= 0) {
                                                    if (GameScreen.gameCore.ensureAttached(this.levelIndex + 92, GameScreen.gameCore.posX, GameScreen.gameCore.posY)) {
                                                        GameScreen.gameCore.linkAttached();
                                                    }
                                                    GameScreen.gameCore.attachedTo.screenX = 160;
                                                    GameScreen.gameCore.attachedTo.screenY = 120;
                                                    GameScreen.gameCore.attachedTo.restoreCell();
                                                }
                                                // Pressing the mask before the frame completes the
                                                // prompt once: levelIndex goes to -1, so later
                                                // updates stop running op 110 early, and the
                                                // attached object is unlinked. A levelIndex of 10 or
                                                // more cannot be completed this way.
                                                if (timer < frame && this.levelIndex < 10 && !this.levelDone && GameScreen.isKeyDown(this.levelMask)) {
                                                    this.levelDone = true;
                                                    this.levelIndex = -1;
                                                    GameScreen.grabActive = false;
                                                    GameScreen.gameCore.unlinkAttached();
                                                }
                                                // At its frame the prompt always closes. A completed
                                                // prompt plays sound 39 and switches to the success
                                                // script; otherwise the fail script runs. Ids
                                                // outside 1-59999 leave the current script in place.
                                                if (timer == frame) {
                                                    ScriptRunner.sceneId = -1;
                                                    GameScreen.gameCore.overrideFrame = -1;
                                                    GameScreen.grabActive = false;
                                                    GameScreen.gameCore.unlinkAttached();
                                                    if (this.levelDone) {
                                                        GameScreen.playSound(39);
                                                        if (successScript > 0 && successScript < 60000) {
                                                            if (GameScreen.currentScript != null) {
                                                                GameScreen.currentScript.stop();
                                                                GameScreen.currentScript = null;
                                                            }
                                                            this.levelIndex = -1;
                                                            GameScreen.currentScript = new ScriptRunner();
                                                            final int scriptSlot = findScriptIndex(successScript);
                                                            GameScreen.currentScript.start(scriptSlot);
                                                            GameScreen.currentScript.begin();
                                                            Unit.dialogPending = 0;
                                                        }
                                                        break;
                                                    }
                                                    if (failScript > 0 && failScript < 60000) {
                                                        if (GameScreen.currentScript != null) {
                                                            GameScreen.currentScript.stop();
                                                            GameScreen.currentScript = null;
                                                        }
                                                        this.levelIndex = -1;
                                                        GameScreen.currentScript = new ScriptRunner();
                                                        final int scriptSlot = findScriptIndex(failScript);
                                                        GameScreen.currentScript.start(scriptSlot);
                                                        GameScreen.currentScript.begin();
                                                        Unit.dialogPending = 0;
                                                    }
                                                }
                                                break;
                                            }
                                            // Op 102 shows a dialog line from a unit id, a flag
                                            // byte that is true only for 1, and three 16-bit
                                            // arguments. A found unit gets a fresh DialogLine as
                                            // its drawable, even during a skip. Without a unit,
                                            // the HUD dialog is replaced, and while skipping it is
                                            // only removed.
                                            case 102: {
                                                final short unitId = (short)((track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8));
                                                final boolean flag = (track[pos + 2] & 0xFF) == 0x1;
                                                final short firstArg = (short)((track[pos + 3] & 0xFF) + ((track[pos + 4] & 0xFF) << 8));
                                                final short secondArg = (short)((track[pos + 5] & 0xFF) + ((track[pos + 6] & 0xFF) << 8));
                                                final short thirdArg = (short)(((track[pos + 8] & 0xFF) << 8) + (track[pos + 7] & 0xFF));
                                                final Unit unit = GameScreen.findObjectSorted(unitId);
                                                if (unit != null) {
                                                    if (unit.drawable != null) {
                                                        unit.drawable.free();
                                                        unit.drawable = null;
                                                    }
                                                    unit.drawable = new DialogLine();
                                                    unit.drawable.open(unit, GameScreen.sprites[6], flag, firstArg, secondArg, thirdArg);
                                                    break;
                                                }
                                                if (GameScreen.hudSprite != null) {
                                                    GameScreen.hudSprite.free();
                                                    DialogLine.clearSprites();
                                                    GameScreen.hudSprite = null;
                                                }
                                                if (!this.skipRequested) {
                                                    GameScreen.hudSprite = new DialogLine();
                                                    GameScreen.hudSprite.open(null, GameScreen.sprites[6], flag, firstArg, secondArg, thirdArg);
                                                }
                                                break;
                                            }
                                            case 112: {
                                                // Op 112 stores the two answer script ids and opens
                                                // the choice, which holds this script's timer until
                                                // an answer is confirmed; the current choice value
                                                // stays as the preselected answer.
                                                this.choiceA = (track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8);
                                                this.choiceB = (track[pos + 2] & 0xFF) + ((track[pos + 3] & 0xFF) << 8);
                                                this.choiceMode = true;
                                                break;
                                            }
                                            case 113: {
                                                // Op 113 reads a unit id and a destination. The
                                                // destination is shifted left 8 bits, the same
                                                // fixed-point scale this class uses for unit
                                                // positions, so 50 becomes 12800.
                                                final int unitId = (track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8);
                                                final int destX = (track[pos + 2] & 0xFF) + ((track[pos + 3] & 0xFF) << 8);
                                                final int destY = (track[pos + 4] & 0xFF) + ((track[pos + 5] & 0xFF) << 8);
                                                final Unit unit = GameScreen.findObjectSorted(unitId);
                                                if (unit == null) {
                                                    ScriptRunner.hitFlag = false;
                                                    break;
                                                }
                                                if (unit.type == 0) {
                                                    ScriptRunner.hitFlag = true;
                                                    GameScreen.gameCore.targetX = destX << 8;
                                                    GameScreen.gameCore.targetY = destY << 8;
                                                }
                                                break;
                                            }
                                            case 115: {
                                                final int first = (track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8);
                                                final int second = (track[pos + 2] & 0xFF) + ((track[pos + 3] & 0xFF) << 8);
                                                GameScreen.showHint(first, second);
                                                break;
                                            }
                                            case 103: {
                                                // Op 103 links the unit as gameCore's partner only
                                                // for types 33, 1 and 36; stop later checks types 33
                                                // and 36 to pick the view mode to restore.
                                                final Unit unit = GameScreen.findObjectSorted((short)((track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8)));
                                                if (unit != null && (unit.type == 33 || unit.type == 1 || unit.type == 36)) {
                                                    GameScreen.gameCore.attachPartner(unit);
                                                }
                                                break;
                                            }
                                            case 114: {
                                                // Op 114 plays the sound id given in its argument,
                                                // and stays silent while skipping.
                                                if (!this.skipRequested) {
                                                    GameScreen.playSound((track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8));
                                                }
                                                break;
                                            }
                                            case 105: {
                                                // Op 105 sets gameCore.blocked only when the named
                                                // unit has type 0, and the flag is true only when
                                                // the second argument equals 1. Both arguments are
                                                // little-endian, even though the second is assembled
                                                // high byte first.
                                                final short unitId = (short)((track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8));
                                                final short enabled = (short)(((track[pos + 3] & 0xFF) << 8) + (track[pos + 2] & 0xFF));
                                                final Unit unit = GameScreen.findObjectSorted(unitId);
                                                if (unit != null && unit.type == 0) {
                                                    GameScreen.gameCore.blocked = (enabled == 1);
                                                }
                                                break;
                                            }
                                            case 106: {
                                                // Op 106 with mode 1 starts the given sound; any
                                                // other mode ends slow motion and ignores the sound
                                                // id.
                                                final short mode = (short)((track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8));
                                                final short soundId = (short)(((track[pos + 3] & 0xFF) << 8) + (track[pos + 2] & 0xFF));
                                                if (mode == 1) {
                                                    GameScreen.startSound(soundId);
                                                    break;
                                                }
                                                GameScreen.stopSlowMotion();
                                                break;
                                            }
                                            case 107: {
                                                // Op 107 sets GameScreen.ready only for an argument
                                                // of exactly 1, and clears it for any other value.
                                                if ((short)((track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8)) == 1) {
                                                    GameScreen.ready = true;
                                                }
                                                else {
                                                    GameScreen.ready = false;
                                                }
                                                break;
                                            }
                                            case 116: {
                                                // Ops 116-118 each pass one little-endian 16-bit
                                                // argument to a gameCore setter.
                                                GameScreen.gameCore.setSlotKind((track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8));
                                                break;
                                            }
                                            case 117: {
                                                GameScreen.gameCore.setItemKind((track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8));
                                                break;
                                            }
                                            case 118: {
                                                GameScreen.gameCore.setSpeedPreset((track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8));
                                                break;
                                            }
                                        }
                                    }
                                    // The table's argument size is skipped whether or not the
                                    // command ran, because the handlers above read from pos
                                    // without moving it.
                                    pos += argSize;
                                    // A script switch by op 110 at its frame may have stopped this
                                    // runner; returning here avoids writing trackOffsets, which
                                    // stop can null.
                                    if (op == 110 && timer == frame && this.isFinished()) {
                                        return;
                                    }
                                    break decode;
                                }
                                // Opcodes below 100 carry their argument sizes in the cases below;
                                // an opcode with no case consumes no argument bytes.
                                switch (op) {
                                    // Move commands 11, 12, 21, 31 and 41 take a signed x and y,
                                    // little-endian 16 bits each.
                                    case 11:
                                    case 12:
                                    case 21:
                                    case 31:
                                    case 41: {
                                        final short x = (short)((track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8));
                                        pos += 2;
                                        int y = (short)((track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8));
                                        pos += 2;
                                        // At or before its frame the move sets the target and
                                        // moveEnd; after the frame the arguments are only consumed
                                        // and the earlier moveY is kept.
                                        if (timer <= frame) {
                                            // Op 12 shifts the point by -160 in x and -120 in y,
                                            // and ops 11 and 12 clamp x to hudValues[7]..[8] and y
                                            // to hudValues[9]..[10]; for example, x 400, y 300
                                            // under op 12 becomes 240, 180 before clamping.
                                            if (op == 12) {
                                                y -= 120;
                                                moveX = x - 160;
                                            }
                                            else {
                                                moveX = x;
                                            }
                                            if (op == 11 || op == 12) {
                                                moveX = GameScreen.clamp(moveX, GameScreen.hudValues[7], GameScreen.hudValues[8]);
                                                y = GameScreen.clamp(y, GameScreen.hudValues[9], GameScreen.hudValues[10]);
                                            }
                                            moveEnd = frame;
                                        }
                                        else {
                                            y = moveY;
                                        }
                                        if (trackType == 3 && timer == 0 && frame == 0) {
                                            moveY = y;
                                            break;
                                        }
                                        moveY = y;
                                        break;
                                    }
                                    // Op 25 sets an attribute of the track's unit only on the
                                    // exact frame; on any other update its four argument bytes are
                                    // skipped.
                                    case 25:
                                        if (frame == timer) {
                                            final int attribute = (track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8);
                                            pos += 2;
                                            final int attrValue = (track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8);
                                            pos += 2;
                                            if (trackUnit != null) {
                                                applyAttribute(trackUnit, attribute, attrValue);
                                            }
                                        }
                                        else {
                                            pos += 4;
                                        }
                                        break;
                                    case 22:
                                    case 32:
                                    case 42: {
                                        if (frame <= timer) {
                                            // The single argument byte is read as unsigned, so -56
                                            // becomes 200, and it is applied as the unit's action
                                            // with -1 as the second argument once the frame is
                                            // due.
                                            int attr = track[pos];
                                            if (attr < 0) {
                                                attr += 256;
                                            }
                                            if (trackUnit != null) {
                                                trackUnit.setAction(attr, -1);
                                            }
                                        }
                                        ++pos;
                                        break;
                                    }
                                    case 24:
                                    case 44: {
                                        if (frame <= timer) {
                                            // Ops 24 and 44 clear, and ops 23 and 43 set, the bits
                                            // of a little-endian 32-bit mask on the track's unit
                                            // once the frame is due; setting also calls
                                            // updateSolidFlag.
                                            final int mask = (track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8) + ((track[pos + 2] & 0xFF) << 16) + ((track[pos + 3] & 0xFF) << 24);
                                            if (trackUnit != null) {
                                                trackUnit.flags &= ~mask;
                                            }
                                        }
                                        pos += 4;
                                        break;
                                    }
                                    case 23:
                                    case 43: {
                                        if (frame <= timer) {
                                            final int mask = (track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8) + ((track[pos + 2] & 0xFF) << 16) + ((track[pos + 3] & 0xFF) << 24);
                                            if (trackUnit != null) {
                                                trackUnit.flags |= mask;
                                                trackUnit.updateSolidFlag();
                                            }
                                        }
                                        pos += 4;
                                        break;
                                    }
                                    case 34:
                                    case 35:
                                    case 36:
                                    case 37:
                                    case 38:
                                    case 39: {
                                        // 34-36 name a unit first; all carry one to three arguments
                                        if (op <= 36) {
                                            final int unitId = (track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8);
                                            pos += 2;
                                            if (this.owner != null) {
                                                owner = this.owner;
                                            }
                                            else {
                                                owner = GameScreen.findObjectSorted(unitId);
                                            }
                                        }
                                        // argCount cycles 1, 2, 3 over ops 34-36 and again over
                                        // 37-39: (35 - 34) % 3 + 1 = 2 and (39 - 34) % 3 + 1 = 3.
                                        // Arguments that are not present read as -1.
                                        final int argCount = (op - 34) % 3 + 1;
                                        int value = -1;
                                        int command;
                                        if (argCount >= 1) {
                                            command = (track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8);
                                            pos += 2;
                                        }
                                        else {
                                            command = -1;
                                        }
                                        int param;
                                        if (argCount >= 2) {
                                            param = (track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8);
                                            pos += 2;
                                        }
                                        else {
                                            param = -1;
                                        }
                                        if (argCount >= 3) {
                                            value = (track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8);
                                            pos += 2;
                                        }
                                        // A unit resolved by ops 34-36 makes the command consume
                                        // its arguments without any effect, and the local is
                                        // cleared so it does not carry into the next command.
                                        // Otherwise interpolating commands run while their frame
                                        // is ahead or current, and one-shot commands run only at
                                        // the exact frame.
                                        if (owner != null) {
                                            owner = null;
                                        }
                                        else if (timer <= frame && argCount == 3 && command == 8) {
                                            // Three-argument command 8 moves one attribute of the
                                            // unit named by param toward value, dividing the
                                            // remaining gap by the updates left: 40 toward 100 at
                                            // frame 10 from executed frame 7 gives 4 steps of 15,
                                            // reaching 100 at frame 10. Type 0 uses attrs[12],
                                            // type 1 attrs[1], and type 33 attrs[0].
                                            trackUnit = GameScreen.findObjectSorted(param);
                                            final int steps = frame - timer + 1;
                                            if (trackUnit != null && trackUnit.type == 0) {
                                                trackUnit.attrs[12] += (value - trackUnit.attrs[12]) / steps;
                                            }
                                            else if (trackUnit != null && trackUnit.type == 1) {
                                                trackUnit.attrs[1] += (value - trackUnit.attrs[1]) / steps;
                                            }
                                            else if (trackUnit != null && trackUnit.type == 33) {
                                                trackUnit.attrs[0] += (value - trackUnit.attrs[0]) / steps;
                                            }
                                        }
                                        else if (timer <= frame && argCount == 2 && command == 6) {
                                            // Two-argument command 6 drives a brightness ramp. A
                                            // param of 100 or more at its exact frame starts a
                                            // ramp, with gameCore's sprite map as fade source and
                                            // brightness 0, or ends one that is active. On other
                                            // updates an active ramp moves brightness toward
                                            // param: 0 toward 60 with 3 updates left gives 20.
                                            if (!ScriptRunner.rampActive && param >= 100 && timer == frame) {
                                                ScriptRunner.rampActive = true;
                                                GameScreen.setFadeSource(GameScreen.gameCore.sprite.getMap());
                                                GameScreen.setBrightness(0);
                                            }
                                            else if (ScriptRunner.rampActive && param >= 100 && timer == frame) {
                                                GameScreen.endSequence();
                                                ScriptRunner.rampActive = false;
                                            }
                                            else if (ScriptRunner.rampActive) {
                                                final int brightness = GameScreen.brightness;
                                                GameScreen.setBrightness(GameScreen.brightness = (param - GameScreen.brightness) / (frame - timer + 1) + brightness);
                                            }
                                        }
                                        else if (timer <= frame && argCount == 3 && command == 6) {
                                            // Three-argument command 6 steps backgroundAlpha
                                            // toward param in the same way: 30 toward 90 with 2
                                            // updates left gives 60.
                                            final int alpha = GameScreen.backgroundAlpha;
                                            GameScreen.backgroundAlpha = (param - GameScreen.backgroundAlpha) / (frame - timer + 1) + alpha;
                                        }
                                        else if (frame == timer) {
                                            if (argCount == 1) {
                                                switch (command) {
                                                    case 1: {
                                                        this.repeatOnEnd = true;
                                                        break;
                                                    }
                                                    case 2: {
                                                        // Resets the HUD, and zeroes gameCore's speed only
                                                        // when this runner is the current script.
                                                        GameScreen.resetHud();
                                                        if (GameScreen.currentScript != null && GameScreen.currentScript == this) {
                                                            GameScreen.gameCore.speedX = 0;
                                                            GameScreen.gameCore.speedY = 0;
                                                        }
                                                        break;
                                                    }
                                                    case 3: {
                                                        GameScreen.pauseAll();
                                                        break;
                                                    }
                                                    case 4: {
                                                        // Returns gameCore to state 1 with no partner, view
                                                        // mode 1 and a backgroundAlpha of 0.
                                                        GameScreen.gameCore.resetAccum();
                                                        GameScreen.gameCore.partner = null;
                                                        GameScreen.gameCore.resetState();
                                                        GameScreen.gameCore.setState(1);
                                                        GameScreen.setViewMode(1);
                                                        GameScreen.backgroundAlpha = 0;
                                                        break;
                                                    }
                                                    case 5: {
                                                        GameScreen.startPhase();
                                                        break;
                                                    }
                                                    case 6: {
                                                        GameScreen.enterPhaseOne();
                                                        break;
                                                    }
                                                    case 7: {
                                                        GameScreen.gameCore.active = !GameScreen.gameCore.active;
                                                        break;
                                                    }
                                                    case 8: {
                                                        GameScreen.hideHud();
                                                        break;
                                                    }
                                                    case 9: {
                                                        GameScreen.endRound();
                                                        break;
                                                    }
                                                    case 10: {
                                                        this.toggleFlagA = !this.toggleFlagA;
                                                        break;
                                                    }
                                                    case 11: {
                                                        this.recordProgress = !this.recordProgress;
                                                        break;
                                                    }
                                                    case 12: {
                                                        this.skipPending = true;
                                                        break;
                                                    }
                                                    case 14: {
                                                        if (GameScreen.gameCore != null && GameScreen.gameCore.partner != null) {
                                                            GameScreen.gameCore.partner = null;
                                                        }
                                                        GameScreen.frameTicks = 0;
                                                        break;
                                                    }
                                                    case 16: {
                                                        GameScreen.clearDialogState();
                                                        break;
                                                    }
                                                    case 18: {
                                                        GameScreen.resetHint();
                                                        break;
                                                    }
                                                    case 19: {
                                                        GameScreen.resetAction();
                                                        break;
                                                    }
                                                    case 20: {
                                                        GameScreen.gameCore.attrs[12] = 100;
                                                        break;
                                                    }
                                                    case 21: {
                                                        GameScreen.gameCore.resetAccum();
                                                        break;
                                                    }
                                                    case 22: {
                                                        // Detaches the partner, clearing its downNeighbor
                                                        // link first, and returns gameCore to state 1.
                                                        GameScreen.gameCore.resetAccum();
                                                        GameScreen.gameCore.heightOffset = 0;
                                                        if (GameScreen.gameCore.partner != null) {
                                                            GameScreen.gameCore.partner.downNeighbor = null;
                                                        }
                                                        GameScreen.gameCore.partner = null;
                                                        GameScreen.gameCore.setState(1);
                                                        break;
                                                    }
                                                    case 23: {
                                                        GameScreen.gameCore.resetAccum();
                                                        // The shift applies to the sum, so playerX 40 gives
                                                        // (40 + 160) << 8 = 51200. The state 74 set below
                                                        // also makes stop skip its view restoration.
                                                        GameScreen.scorePanel.posX = GameScreen.playerX + 160 << 8;
                                                        GameScreen.scorePanel.posY = GameScreen.playerY + 120 << 8;
                                                        GameScreen.gameCore.setState(74);
                                                        break;
                                                    }
                                                }
                                            }
                                            else if (argCount == 2) {
                                                switch (command) {
                                                    case 1: {
                                                        // Maps param 0, 1, 2 and 3 to view modes 0, 1, 3 and
                                                        // 5; other values change nothing.
                                                        if (param == 0) {
                                                            GameScreen.setViewMode(0);
                                                            break;
                                                        }
                                                        if (param == 1) {
                                                            GameScreen.setViewMode(1);
                                                            break;
                                                        }
                                                        if (param == 2) {
                                                            GameScreen.setViewMode(3);
                                                            break;
                                                        }
                                                        if (param == 3) {
                                                            GameScreen.setViewMode(5);
                                                            break;
                                                        }
                                                        break;
                                                    }
                                                    case 2: {
                                                        GameScreen.focusX = MathUtil.toFixed(param);
                                                        break;
                                                    }
                                                    case 3: {
                                                        GameScreen.focusY = MathUtil.toFixed(param);
                                                        break;
                                                    }
                                                    case 4: {
                                                        GameScreen.gameCore.applyHit(null, param, 0);
                                                        break;
                                                    }
                                                    case 5: {
                                                        GameScreen.setLabel(param);
                                                        break;
                                                    }
                                                    case 7: {
                                                        if (param == 0) {
                                                            GameScreen.gameCore.setState(76);
                                                            break;
                                                        }
                                                        GameScreen.gameCore.setState(75);
                                                        break;
                                                    }
                                                    case 8: {
                                                        if (param == 0) {
                                                            // Param 0 sets flag 0x10 on every type 13 unit among
                                                            // the first spriteCount entries of npcs; any other
                                                            // param clears it.
                                                            for (int j = 0; j < GameScreen.spriteCount; ++j) {
                                                                if (GameScreen.npcs[j].type == 13) {
                                                                    final Unit particle = GameScreen.npcs[j];
                                                                    particle.flags |= 0x10;
                                                                }
                                                            }
                                                        }
                                                        else {
                                                            for (int j = 0; j < GameScreen.spriteCount; ++j) {
                                                                if (GameScreen.npcs[j].type == 13) {
                                                                    final Unit particle = GameScreen.npcs[j];
                                                                    particle.flags &= ~0x10;
                                                                }
                                                            }
                                                        }
                                                        break;
                                                    }
                                                    case 9: {
                                                        Unit.applyReward(param);
                                                        break;
                                                    }
                                                    case 10: {
                                                        // A positive param replaces gameCore.attrs[1] first,
                                                        // and the resulting value is doubled when lives is 0
                                                        // and halved when lives is 2: param 50 gives 100
                                                        // with 0 lives, 25 with 2 lives, and 50 otherwise.
                                                        if (param > 0) {
                                                            GameScreen.gameCore.attrs[1] = param;
                                                        }
                                                        if (GameScreen.lives == 0) {
                                                            GameScreen.gameCore.attrs[1] = GameScreen.gameCore.attrs[1] << 1;
                                                            break;
                                                        }
                                                        if (GameScreen.lives == 2) {
                                                            GameScreen.gameCore.attrs[1] = GameScreen.gameCore.attrs[1] >> 1;
                                                            break;
                                                        }
                                                        break;
                                                    }
                                                    case 11: {
                                                        if (param == 1) {
                                                            // Param 1 limits the colour range to 0-127; any
                                                            // other value resets the colours.
                                                            GameScreen.setColorRange(0, 127);
                                                            break;
                                                        }
                                                        GameScreen.resetColors();
                                                        break;
                                                    }
                                                    case 12: {
                                                        // Frees the dialog of the unit named by param, or
                                                        // the HUD dialog when no such unit exists.
                                                        final Unit unit = GameScreen.findObjectSorted(param);
                                                        if (unit == null) {
                                                            if (GameScreen.hudSprite != null) {
                                                                GameScreen.hudSprite.free();
                                                                DialogLine.clearSprites();
                                                                GameScreen.hudSprite = null;
                                                            }
                                                            break;
                                                        }
                                                        if (unit.drawable != null) {
                                                            unit.drawable.free();
                                                            unit.drawable = null;
                                                        }
                                                        break;
                                                    }
                                                    case 13: {
                                                        if (param == 1) {
                                                            GameScreen.letterbox = true;
                                                            break;
                                                        }
                                                        GameScreen.letterbox = false;
                                                        break;
                                                    }
                                                }
                                            }
                                            else if (argCount == 3) {
                                                switch (command) {
                                                    case 0: {
                                                        // Commands 0 and 1 create a tile sprite at param and
                                                        // value, shifted into fixed point, each with its own
                                                        // option flags; both are skipped entirely during a
                                                        // skip.
                                                        if (!this.skipRequested) {
                                                            GameScreen.createTileSprite(param << 8, value << 8, 0, true, true, true, true);
                                                        }
                                                        break;
                                                    }
                                                    case 1: {
                                                        if (!this.skipRequested) {
                                                            GameScreen.createTileSprite(param << 8, value << 8, -1, false, true, false, true);
                                                        }
                                                        break;
                                                    }
                                                    case 2: {
                                                        // Three-argument command 2 switches scripts. A param
                                                        // of 0 or less replaces GameScreen.currentScript
                                                        // with the script whose id is value, or with nothing
                                                        // when value is 0 or less, and carries the skip
                                                        // request over so a skip keeps fast-forwarding into
                                                        // the next script.
                                                        if (param <= 0) {
                                                            // The skip flag is read before stop, because stop
                                                            // clears it when this runner is the current script.
                                                            final boolean skipRequested = this.skipRequested;
                                                            if (GameScreen.currentScript != null) {
                                                                GameScreen.currentScript.stop();
                                                                GameScreen.currentScript = null;
                                                            }
                                                            if (value > 0) {
                                                                GameScreen.currentScript = new ScriptRunner();
                                                                final int scriptSlot = findScriptIndex(value);
                                                                GameScreen.currentScript.start(scriptSlot);
                                                                GameScreen.currentScript.begin();
                                                                GameScreen.currentScript.skipRequested = skipRequested;
                                                                Unit.dialogPending = 0;
                                                            }
                                                            break;
                                                        }
                                                        // A positive param targets a unit's own runner: a
                                                        // different runner it holds is stopped, a missing
                                                        // one is created, and a positive value starts the
                                                        // new script on it. When the unit's runner is this
                                                        // one, the switch is deferred through pendingScript
                                                        // so the tracks still being iterated are not
                                                        // replaced mid-update.
                                                        final Unit unit = GameScreen.findObjectSorted(param);
                                                        if (unit != null) {
                                                            if (unit.runningScript != null) {
                                                                if (unit.runningScript != this) {
                                                                    unit.runningScript.stop();
                                                                }
                                                            }
                                                            else {
                                                                unit.runningScript = new ScriptRunner();
                                                            }
                                                            if (value > 0) {
                                                                final int scriptSlot = findScriptIndex(value);
                                                                if (unit.runningScript == this) {
                                                                    this.pendingScript = scriptSlot;
                                                                    break;
                                                                }
                                                                unit.runningScript.start(scriptSlot);
                                                                unit.runningScript.begin();
                                                                break;
                                                            }
                                                            // A value of 0 or less detaches the runner from the
                                                            // unit.
                                                            unit.runningScript = null;
                                                        }
                                                        break;
                                                    }
                                                    case 3: {
                                                        final Unit unit = GameScreen.findObjectSorted(param);
                                                        if (unit != null && unit.type == 1) {
                                                            unit.attrs[33] = value;
                                                        }
                                                        break;
                                                    }
                                                    case 4: {
                                                        GameScreen.cameraX2 = param;
                                                        GameScreen.cameraY2 = value;
                                                        break;
                                                    }
                                                    case 5: {
                                                        if (!this.skipRequested) {
                                                            // lockMask packs param into the high 16 bits and
                                                            // value into the low 16: param 2 and value 3 give
                                                            // 131075.
                                                            GameScreen.lockMask = (param << 16 | value);
                                                            GameScreen.applyLock();
                                                        }
                                                        break;
                                                    }
                                                    case 9: {
                                                        if (!this.skipRequested) {
                                                            // The frame passed on is param halved, so 9 becomes
                                                            // 4.
                                                            GameScreen.drawFrame(param >> 1);
                                                        }
                                                        break;
                                                    }
                                                    case 10: {
                                                        // param is multiplied by 1000, so 3 sets the timer
                                                        // to 3000.
                                                        Unit.globalTimer = param * 1000;
                                                        break;
                                                    }
                                                    case 11: {
                                                        GameScreen.startShake(2, 4, param);
                                                        break;
                                                    }
                                                    case 12: {
                                                        final Unit unit = GameScreen.findObjectSorted(param);
                                                        if (unit != null && unit.drawable != null) {
                                                            unit.drawable.free();
                                                            unit.drawable = null;
                                                        }
                                                        break;
                                                    }
                                                    case 19: {
                                                        GameScreen.moveTo(param << 8, value << 8);
                                                        break;
                                                    }
                                                    case 20: {
                                                        final Unit unit = GameScreen.findObjectSorted(param);
                                                        if (unit != null && unit.type == 1) {
                                                            unit.attrs[30] = value;
                                                        }
                                                        break;
                                                    }
                                                    case 22: {
                                                        final Unit unit = GameScreen.findObjectSorted(param);
                                                        if (unit != null) {
                                                            switch (unit.type) {
                                                                case 0: {
                                                                    int spriteIndex = value;
                                                                    // The index is capped just below the unit's attrs[2]
                                                                    // for type 0 or attrs[9] for type 1, so value 5 with
                                                                    // a limit of 3 becomes 2; other types pass value
                                                                    // uncapped with different hit arguments.
                                                                    if (spriteIndex >= unit.attrs[2]) {
                                                                        spriteIndex = unit.attrs[2] - 1;
                                                                    }
                                                                    unit.applyHit(unit, spriteIndex, 3, 7);
                                                                    break;
                                                                }
                                                                case 1: {
                                                                    int spriteIndex = value;
                                                                    if (spriteIndex >= unit.attrs[9]) {
                                                                        spriteIndex = unit.attrs[9] - 1;
                                                                    }
                                                                    unit.applyHit(unit, spriteIndex, 3, GameScreen.gameCore.getSpawnKind());
                                                                    break;
                                                                }
                                                                default: {
                                                                    unit.applyHit(unit, value, 0, -1);
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                        break;
                                                    }
                                                    case 25: {
                                                        if (!this.skipRequested) {
                                                            GameScreen.setLayoutAt(param, value);
                                                        }
                                                        break;
                                                    }
                                                    case 26: {
                                                        GameScreen.gameCore.setState(79);
                                                        Actor.setPendingA(param, 5, value);
                                                        break;
                                                    }
                                                    case 27: {
                                                        final Unit unit = GameScreen.findObjectSorted(param);
                                                        if (unit != null && unit.type == 20) {
                                                            unit.attrs[5] = value;
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                            // a script switch without a target unit ends this script's update
                                            if (command == 2 && param <= 0 && argCount == 3) {
                                                return;
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        // A block is consumed once its frame is current or past, and a future
                        // block stays to be read again next update. Only one block per track is
                        // consumed per update, so blocks whose frames are already behind catch up
                        // at one per update.
                        if (frame == timer) {
                            this.trackOffsets[i] = pos;
                        }
                        else if (frame < timer) {
                            this.trackOffsets[i] = pos;
                        }
                        // Any track with data left after this block keeps the script alive for
                        // another update.
                        allDone = ((this.trackOffsets[i] < track.length - 2) ? 0 : allDone);
                        // Movement is applied after all commands, so the last due move command in
                        // the block sets the target.
                        if (moveEnd >= 0) {
                            if (trackType == 1) {
                                // Camera tracks step playerX and playerY through setCameraPos by
                                // the gap divided by the updates left: 0 toward 90 with moveEnd 5
                                // at frame 3 moves 30.
                                GameScreen.setCameraPos(GameScreen.playerX + (moveX - GameScreen.playerX) / (moveEnd - timer + 1), GameScreen.playerY + (moveY - GameScreen.playerY) / (moveEnd - timer + 1));
                            }
                            else if (trackUnit != null) {
                                // Flag bit 0 of a unit track makes the unit glide, adding the
                                // pixel gap divided by the updates left, converted back to 8-bit
                                // fixed point, on each update. Without it the unit jumps to the
                                // target exactly at moveEnd.
                                if ((trackFlags & 0x1) != 0x0) {
                                    final int stepX = (moveX - (trackUnit.posX >> 8)) / (moveEnd - timer + 1);
                                    final int stepY = (moveY - (trackUnit.posY >> 8)) / (moveEnd - timer + 1);
                                    if (this.recordProgress) {
                                        this.lastOffset = stepX;
                                    }
                                    trackUnit.posX += stepX << 8;
                                    trackUnit.posY += stepY << 8;
                                }
                                else if (timer == moveEnd) {
                                    if (this.recordProgress) {
                                        this.lastOffset = moveX;
                                    }
                                    trackUnit.posX = moveX << 8;
                                    trackUnit.posY = moveY << 8;
                                }
                            }
                        }
                    }
                }
                // Stopping after the loop lets every track finish its last block first; a
                // repeating script restarts from here.
                if (allDone != 0) {
                    this.stop();
                }
                // A deferred switch from three-argument command 2 restarts this runner on the new
                // slot; stop runs first, so any repeat reload it makes is overwritten by start.
                if (this.pendingScript != -1) {
                    this.stop();
                    this.start(this.pendingScript);
                    this.begin();
                }
            }
        }
    }
    
    /**
     * Applies a script attribute change to a unit: 2 marks it dead, 3 deactivates it, 4 sets the
     * aux flag when value is positive, 0 sets the layer when value is non-negative, and 1 edits
     * flag bits according to value. Other attribute numbers are ignored.
     */
    private static void applyAttribute(final Unit unit, final int attribute, final int value) {
        switch (attribute) {
            case 2: {
                unit.markDead();
                break;
            }
            case 3: {
                unit.deactivate();
                break;
            }
            case 4: {
                unit.setAuxFlag(value > 0);
                break;
            }
            case 0: {
                if (value >= 0) {
                    unit.layer = value;
                    break;
                }
                break;
            }
            case 1: {
                // Value 2 flips both 0x20 and 0x10, 3 clears both and sets 8 and 4, 1 flips 0x20
                // alone, and 0 flips 0x10000; each if/else flip works like an XOR of that bit, and
                // other values change nothing.
                switch (value) {
                    case 2: {
                        if ((unit.flags & 0x20) == 0x0) {
                            unit.flags |= 0x20;
                        }
                        else {
                            unit.flags &= ~0x20;
                        }
                        if ((unit.flags & 0x10) == 0x0) {
                            unit.flags |= 0x10;
                            break;
                        }
                        unit.flags &= ~0x10;
                        break;
                    }
                    case 3: {
                        unit.flags &= ~0x20;
                        unit.flags &= ~0x10;
                        unit.flags = unit.flags | 8 | 4;
                        break;
                    }
                    case 1: {
                        if ((unit.flags & 0x20) == 0x0) {
                            unit.flags |= 0x20;
                            break;
                        }
                        unit.flags &= ~0x20;
                        break;
                    }
                    case 0: {
                        if ((unit.flags & 0x10000) == 0x0) {
                            unit.flags |= 0x10000;
                            break;
                        }
                        unit.flags &= ~0x10000;
                        break;
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Draws the two answer buttons while the current script has a choice open. The left button at
     * x 100 shows text 6 and stands for choiceA, the right one at x 220 shows text 7 for choiceB,
     * both at y 120. The selected button uses sprite frame 113 and the other uses 112.
     */
    final void render(final Graphics graphics) {
        if (GameScreen.currentScript.choiceMode) {
            final int leftFrame = (this.choice == 0) ? 1 : 0;
            GameScreen.animSheets[4].drawSpriteScaled(graphics, leftFrame + 112, 0, 100, 120, 0);
            GameScreen.sprites[6].drawString(graphics, GameScreen.getString(6), 100, 120, 3);
            final int rightFrame = (this.choice == 1) ? 1 : 0;
            GameScreen.animSheets[4].drawSpriteScaled(graphics, rightFrame + 112, 0, 220, 120, 0);
            GameScreen.sprites[6].drawString(graphics, GameScreen.getString(7), 220, 120, 3);
        }
    }
    
    static {
        // Shared state starts with no ramp active, no scene and no hit.
        ScriptRunner.rampActive = false;
        ScriptRunner.sceneId = -1;
        ScriptRunner.hitFlag = false;
    }
}
