/*
 * Runs keyframed cutscene scripts stored in GameScreen.tileData, where each script is an array of
 * lines and each line drives the camera or one actor through timed keyframes. A task is prepared
 * by loadScript or bind, started by activate, and then advanced by update once per stepping frame.
 * Each step reads the current keyframe of every unfinished line and runs its commands: inline
 * opcodes, runCommand for opcodes 100 and above, runAction for the 34 to 39 action family, and
 * setProperty for actor edits. When every line is exhausted, the task calls release, which returns
 * the camera and then either restarts the task or clears it. Several commands replace
 * GameScreen.activeCutscene with a new task, and static fields such as fadeActive and sceneId are
 * shared by all tasks.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

public class ScriptTask {

    /**
     * Command 113 sets this to true when it sends the player to a position. It is cleared together
     * with forceLocked when that command's id has no actor.
     */
    public static boolean forceActive = false;
    /**
     * Palette fade state shared by all tasks and driven by the two-parameter action (6, level). On
     * the keyframe frame, a level of 100 or more starts the fade if it is off and ends it if it is
     * on; between those frames, brightness is interpolated.
     */
    public static boolean fadeActive = false;
    public static boolean forceLocked = false;
    /**
     * Set by bind and cleared at the start of update.
     */
    public static boolean justBound = false;
    /**
     * Set by prompt command 109 and reset to -1 when command 110 reaches its end frame; the value
     * 5 also sets the player's hintId to 26.
     */
    public static int sceneId = -1;
    /**
     * Written by two-parameter actions 14 (set to the value) and 15 (reset to 0).
     */
    public static int sharedValue = 0;
    /**
     * update skips a paused task unless it is suppressed, so a skip still plays out while paused.
     */
    public boolean paused;
    /**
     * Set when the player skips. While it is set, the task steps on every frame and leaves out
     * dialogs, scrolls, events and several other visible commands.
     */
    public boolean suppressed;
    public boolean suspended;
    /**
     * Set by the one-parameter action 1, so that release restarts the script instead of clearing
     * it.
     */
    public boolean repeat;
    public boolean toggled;
    /**
     * Toggled by action 11; while it is set, position keyframes record their step or final x in
     * lastMoveX.
     */
    public boolean trackMove;
    /**
     * Script frame counter: -1 after bind, 0 after activate or restart, and -2 after release.
     * isRunning needs a nonnegative value, and isFinished tests for -2.
     */
    public short tick;
    /**
     * For each line, the byte offset of the keyframe to run next. A line is exhausted once this
     * offset reaches its length minus 2, where the line's two offset bytes begin.
     */
    public int[] lineOffsets;
    public int lastMoveX = 0;
    public int scriptIndex = -1;
    /**
     * When this is set, every line uses this actor instead of looking up its own id.
     */
    public Actor target = null;
    /**
     * Set when a camera line (type 1) runs, so that release knows to hand the camera back.
     */
    private boolean cameraTaken = false;
    /**
     * Enabled by action 12; it lets key mask 65536 trigger a skip in update.
     */
    public boolean wantsSkip = false;
    /**
     * Script index queued by action 2 with three parameters when the actor's effect task is this
     * one. update reloads it after the line loop and resets it to -1 on each unpaused update.
     */
    public int nextScript = -1;
    /**
     * Key mask the prompt accepts, built by command 109 from 1 << promptIndex.
     */
    int promptKeys = 0;
    /**
     * Active prompt number, or -1 when there is none. While it is nonnegative, command 110 runs on
     * every frame it is read, not only on its own keyframe.
     */
    int promptIndex = -1;
    boolean promptDone = false;
    /**
     * Choice highlighted in the two-option menu: 0 is the first option and 1 the second; it starts
     * at 1.
     */
    public int selectedOption = 1;
    public boolean inSelection = false;
    /**
     * Script ids, not indexes, for the two choices set by command 112; updateSelection turns the
     * chosen one into an index with indexOfId.
     */
    private int firstChoiceScript = -1;
    private int secondChoiceScript = -1;

    /**
     * Maps a script id to its position in tileIndex by linear search, returning the first match or
     * -1 when no entry matches.
     */
    public static int indexOfId(int i) {
        for (int i2 = 0; i2 < GameScreen.tileIndex.length; i2++) {
            if (GameScreen.tileIndex[i2] == i) {
                return i2;
            }
        }
        return -1;
    }

    /**
     * Scans every script for a line of type 2 whose 16-bit actor id in bytes 2 and 3 equals x, and
     * returns the first script index that has one, or -1.
     */
    public static int findGroupIndex(int x) {
        for (int gIdx = 0; gIdx < GameScreen.tileData.length; gIdx++) {
            byte[][] group = GameScreen.tileData[gIdx];
            for (int i = 0; i < group.length; i++) {
                byte[] cmd = group[i];
                if (cmd[0] == 2) {
                    // The low byte comes first, so bytes 0x34 and 0x12 give 0x1234.
                    int val = (cmd[2] & 0xff) | ((cmd[3] & 0xff) << 8);
                    if (val == x) {
                        return gIdx;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Draws the two choices from command 112 side by side at x 367 and 487, y 240, with localized
     * strings 6 and 7 on top. The selected choice uses frame 113 and the other uses frame 112.
     * Whether the menu shows follows the active cutscene's inSelection, while the highlight
     * follows this task's selectedOption.
     */
    void paintChoices(Graphics g) {
        if (GameScreen.activeCutscene.inSelection) {
            int selA = (selectedOption == 0) ? 1 : 0;
            GameScreen.actorPool[4].drawFrame(g, 112 + selA, 0, 367, 240, 0);
            GameScreen.mapLayers[6].drawString(g, GameScreen.getLocalizedString(6), 367, 240, 3);
            int selB = (selectedOption == 1) ? 1 : 0;
            GameScreen.actorPool[4].drawFrame(g, 112 + selB, 0, 487, 240, 0);
            GameScreen.mapLayers[6].drawString(g, GameScreen.getLocalizedString(7), 487, 240, 3);
        }
    }

    /**
     * Runs an extended command (id 100 and above) and returns the size of its arguments.
     */
    int runCommand(int cmd, byte[] bArr, int i2, int i3, int i4) {
        // getIdOffset supplies the argument length. It is returned whether or not the command
        // runs, so update can step over the arguments on frames when the command is skipped.
        int size = GameScreen.getIdOffset(cmd);
        // Because && binds tighter than ||, a command runs on its own keyframe (frame i3 equal to
        // keyframe frame i4). Command 110 also runs on the earlier frames while a prompt is
        // active.
        if (promptIndex >= 0 && cmd == 110 || i3 == i4) {
            switch (cmd) {
                case 100: {
                    // Arguments are little-endian 16-bit values read as signed shorts: the actor
                    // id, the property and the value, all handed to setProperty.
                    short s = (short) ((bArr[i2] & 255) + ((bArr[i2 + 1] & 255) << 8));
                    int i6 = i2 + 2;
                    short s2 = (short) ((bArr[i6] & 255) + ((bArr[i6 + 1] & 255) << 8));
                    int i7 = i6 + 2;
                    short s3 = (short) ((bArr[i7] & 255) + ((bArr[i7 + 1] & 255) << 8));
                    Actor entityById2 = GameScreen.findEntityById(s);
                    if (entityById2 != null) {
                        setProperty(entityById2, s2, s3);
                    }
                    break;
                }
                case 102: {
                    short s4 = (short) ((bArr[i2] & 255) + ((bArr[i2 + 1] & 255) << 8));
                    int i9 = i2 + 2;
                    // Arguments: an actor id, a flag byte where 1 means true, then three 16-bit
                    // values, all passed to TextBubble.initialize.
                    boolean z = (bArr[i9] & 255) == 1;
                    int i10 = i9 + 1;
                    short s5 = (short) ((bArr[i10] & 255) + ((bArr[i10 + 1] & 255) << 8));
                    int i11 = i10 + 2;
                    short s6 = (short) ((bArr[i11] & 255) + ((bArr[i11 + 1] & 255) << 8));
                    int i12 = i11 + 2;
                    short s7 = (short) ((bArr[i12] & 255) + ((bArr[i12 + 1] & 255) << 8));
                    Actor findEntityById = GameScreen.findEntityById(s4);
                    // With no actor, the bubble is global. The old GameScreen.dialog is freed
                    // first, and no new one is made while the task is suppressed.
                    if (findEntityById == null) {
                        if (GameScreen.dialog != null) {
                            GameScreen.dialog.free();
                            GameScreen.dialog.clearSprites();
                            GameScreen.dialog = null;
                        }
                        if (!this.suppressed) {
                            GameScreen.dialog = new TextBubble();
                            GameScreen.dialog.initialize(null, GameScreen.mapLayers[6], z, s5, s6, s7);
                        }
                        break;
                    }
                    // The actor's previous bubble is freed before it is replaced; this path does
                    // not check suppressed.
                    if (findEntityById.behavior != null) {
                        findEntityById.behavior.free();
                        findEntityById.behavior = null;
                    }
                    findEntityById.behavior = new TextBubble();
                    findEntityById.behavior.initialize(findEntityById, GameScreen.mapLayers[6], z, s5, s6, s7);
                    break;
                }
                case 103: {
                    short s8 = (short) ((bArr[i2] & 255) + ((bArr[i2 + 1] & 255) << 8));
                    Actor entityById3 = GameScreen.findEntityById(s8);
                    // Only actors of kind 33, 1 or 36 become the player's lock target.
                    if (entityById3 != null && (entityById3.kind == 33 || entityById3.kind == 1 || entityById3.kind == 36)) {
                        GameScreen.player.setLockTarget(entityById3);
                    }
                    break;
                }
                case 105: {
                    short s9 = (short) ((bArr[i2] & 255) + ((bArr[i2 + 1] & 255) << 8));
                    int i15 = i2 + 2;
                    short s10 = (short) ((bArr[i15] & 255) + ((bArr[i15 + 1] & 255) << 8));
                    // Only kind 0 changes the player's script control; an id with no actor does nothing.
                    Actor actor = GameScreen.findEntityById(s9);
                    if (actor != null && actor.kind == 0) {
                        GameScreen.player.scriptControlled = s10 == 1;
                    }
                    break;
                }
                case 106: {
                    short s11 = (short) ((bArr[i2] & 255) + ((bArr[i2 + 1] & 255) << 8));
                    int i17 = i2 + 2;
                    short s12 = (short) ((bArr[i17] & 255) + ((bArr[i17 + 1] & 255) << 8));
                    // Mode 1 switches to music track s12; any other mode resets the timer and
                    // ignores s12.
                    if (s11 == 1) {
                        GameScreen.setMusicTrack(s12);
                        break;
                    }
                    GameScreen.resetTimer();
                    break;
                }
                case 107: {
                    short s13 = (short) ((bArr[i2] & 255) + ((bArr[i2 + 1] & 255) << 8));
                    if (s13 == 1) {
                        GameScreen.autoZoom = true;
                        break;
                    }
                    GameScreen.autoZoom = false;
                    break;
                }
                case 109: {
                    int i19 = (bArr[i2] & 255) + ((bArr[i2 + 1] & 255) << 8);
                    sceneId = i19;
                    if (sceneId == 5) {
                        GameScreen.player.hintId = 26;
                    }
                    this.promptIndex = i19;
                    // promptKeys holds one bit per prompt, so index 3 gives 1 << 3 = 8.
                    this.promptKeys = 1 << i19;
                    // Only when setTargetPos succeeds is the player's child placed at pixel 427,
                    // 240 and its grid position synced from that.
                    if (GameScreen.player.setTargetPos(this.promptIndex + 92, GameScreen.player.posX, GameScreen.player.posY)) {
                        GameScreen.player.updateChildFlags();
                        GameScreen.player.child.pixelX = 427;
                        GameScreen.player.child.pixelY = 240;
                        GameScreen.player.child.syncPositionFromGrid();
                    }
                    this.promptDone = false;
                    // Some prompts also accept a second key
                    if (this.promptKeys == 4) {
                        // Index 2 gives 4, and 1028 is 4 plus bit 1024. The other cases likewise
                        // add one higher bit: 2048, 4096, 8192 or 16384.
                        this.promptKeys = 1028;
                    } else if (this.promptKeys == 256) {
                        this.promptKeys = 2304;
                    } else if (this.promptKeys == 16) {
                        this.promptKeys = 4112;
                    } else if (this.promptKeys == 64) {
                        this.promptKeys = 8256;
                    } else if (this.promptKeys == 32) {
                        this.promptKeys = 16416;
                    }
                    break;
                }
                case 110: {
                    // Arguments: the script id to run when the prompt was answered, then the one
                    // to run when it was not.
                    int i20 = (bArr[i2] & 255) + ((bArr[i2 + 1] & 255) << 8);
                    i2 += 2;
                    int i21 = (bArr[i2] & 255) + ((bArr[i2 + 1] & 255) << 8);
                    // Each frame until the prompt is answered, the target is reapplied. Here the
                    // child is repositioned even when setTargetPos fails.
                    if (!this.promptDone && this.promptIndex >= 0) {
                        if (GameScreen.player.setTargetPos(this.promptIndex + 92, GameScreen.player.posX, GameScreen.player.posY)) {
                            GameScreen.player.updateChildFlags();
                        }
                        GameScreen.player.child.pixelX = 427;
                        GameScreen.player.child.pixelY = 240;
                        GameScreen.player.child.syncPositionFromGrid();
                    }
                    // Input counts only before the end frame and only for prompt indexes below 10.
                    // Answering clears promptIndex, so from then on this command runs only on its
                    // own keyframe.
                    if (i3 < i4 && this.promptIndex < 10 && !this.promptDone && GameScreen.isPressed(this.promptKeys)) {
                        this.promptDone = true;
                        this.promptIndex = -1;
                        GameScreen.gameOverFlag = false;
                        GameScreen.player.clearLinkedFlags();
                    }
                    // On the end frame, the prompt state is cleared whether or not it was
                    // answered, and then one branch script replaces the active cutscene.
                    if (i3 == i4) {
                        sceneId = -1;
                        GameScreen.player.hintId = -1;
                        GameScreen.gameOverFlag = false;
                        GameScreen.player.clearLinkedFlags();
                        if (this.promptDone) {
                            GameScreen.startScroll(39);
                            // Only ids from 1 to 59999 start a script; otherwise the current
                            // cutscene keeps running.
                            if (i20 > 0 && i20 < 60000) {
                                if (GameScreen.activeCutscene != null) {
                                    // The released cutscene may be this task, which is why update
                                    // returns after command 110 on its end frame once the task is
                                    // finished.
                                    GameScreen.activeCutscene.release();
                                    GameScreen.activeCutscene = null;
                                }
                                this.promptIndex = -1;
                                GameScreen.activeCutscene = new ScriptTask();
                                GameScreen.activeCutscene.loadScript(indexOfId(i20));
                                GameScreen.activeCutscene.activate();
                                Actor.effectTimer = 0;
                            }
                            break;
                        }
                        if (i21 > 0 && i21 < 60000) {
                            if (GameScreen.activeCutscene != null) {
                                GameScreen.activeCutscene.release();
                                GameScreen.activeCutscene = null;
                            }
                            this.promptIndex = -1;
                            GameScreen.activeCutscene = new ScriptTask();
                            GameScreen.activeCutscene.loadScript(indexOfId(i21));
                            GameScreen.activeCutscene.activate();
                            Actor.effectTimer = 0;
                        }
                    }
                    break;
                }
                case 112: {
                    int i22 = (bArr[i2] & 255) + ((bArr[i2 + 1] & 255) << 8);
                    int i23 = i2 + 2;
                    int i24 = (bArr[i23] & 255) + ((bArr[i23 + 1] & 255) << 8);
                    // Stores both choice ids and enters selection mode. Until a choice is
                    // confirmed, update calls updateSelection instead of stepping.
                    this.firstChoiceScript = i22;
                    this.secondChoiceScript = i24;
                    this.inSelection = true;
                    break;
                }
                case 113: {
                    int i25 = (bArr[i2] & 255) + ((bArr[i2 + 1] & 255) << 8);
                    int i26 = i2 + 2;
                    int i27 = (bArr[i26] & 255) + ((bArr[i26 + 1] & 255) << 8);
                    int i28 = i26 + 2;
                    int i29 = (bArr[i28] & 255) + ((bArr[i28 + 1] & 255) << 8);
                    // Arguments: actor id, x, y. A missing actor clears both force flags, and an
                    // actor of kind 0 sends the player to a destination in 8-bit fixed point, so x
                    // 50 becomes 12800. Other kinds change nothing.
                    Actor findEntityById2 = GameScreen.findEntityById(i25);
                    if (findEntityById2 == null) {
                        forceActive = false;
                        forceLocked = false;
                    } else if (findEntityById2.kind == 0) {
                        forceActive = true;
                        GameScreen.player.destX = i27 << 8;
                        GameScreen.player.destY = i29 << 8;
                    }
                    break;
                }
                case 114:
                    // Command 114 starts a scroll with the given id unless the task is suppressed.
                    if (!this.suppressed) {
                        int i32 = (bArr[i2] & 255) + ((bArr[i2 + 1] & 255) << 8);
                        GameScreen.startScroll(i32);
                    }
                    break;
                case 115: {
                    int i33 = (bArr[i2] & 255) + ((bArr[i2 + 1] & 255) << 8);
                    int i34 = i2 + 2;
                    int i35 = (bArr[i34] & 255) + ((bArr[i34 + 1] & 255) << 8);
                    GameScreen.showMessage(i33, i35);
                    break;
                }
                case 116: {
                    int i36 = (bArr[i2] & 255) + ((bArr[i2 + 1] & 255) << 8);
                    GameScreen.player.applyPowerup(i36);
                    break;
                }
                case 117: {
                    int i37 = (bArr[i2] & 255) + ((bArr[i2 + 1] & 255) << 8);
                    GameScreen.player.unlockMap(i37);
                    break;
                }
                case 118: {
                    int i38 = (bArr[i2] & 255) + ((bArr[i2 + 1] & 255) << 8);
                    GameScreen.player.setChaseTarget(i38);
                    break;
                }
                default:
                    break;
            }
        }
        return size;
    }

    /**
     * Prepares script i for a run without starting it. It clears per-run state and leaves tick at
     * -1, so isRunning stays false until activate, and it loads each line's starting keyframe
     * offset. A non-null actor overrides every line's actor lookup.
     */
    public void bind(int i, Actor actor) {
        this.target = actor;
        this.tick = (short) -1;
        this.cameraTaken = false;
        this.repeat = false;
        this.toggled = false;
        this.trackMove = false;
        this.lastMoveX = 0;
        justBound = true;
        byte[][] bArr = GameScreen.tileData[i];
        // A new offsets array is made on every bind, so restart begins each line at its first
        // keyframe again.
        this.lineOffsets = new int[bArr.length];
        for (int i2 = 0; i2 < bArr.length; i2++) {
            byte[] bArr2 = bArr[i2];
            // The start offset of each line is stored in its last two bytes
            int low = bArr2[bArr2.length - 2] & 255;
            // Trailing bytes 0x10 and 0x00 give offset 16.
            this.lineOffsets[i2] = ((bArr2[bArr2.length - 1] & 255) << 8) + low;
        }
        this.scriptIndex = i;
    }

    /**
     * Applies property i with value i2 to an actor: 0 sets the layer (negative values are
     * ignored), 1 edits flag bits, 2 kills, 3 deactivates, and 4 activates only when i2 is
     * positive. Other property numbers do nothing.
     */
    public void setProperty(Actor actor, int i, int i2) {
        switch (i) {
            case 0:
                if (i2 >= 0) {
                    actor.layer = i2;
                }
                break;
            case 1:
                switch (i2) {
                    case 0:
                        // Value 0 toggles bit 65536: it is set when clear and cleared when set.
                        if ((actor.flags & 65536) == 0) {
                            actor.flags |= 65536;
                            break;
                        } else {
                            actor.flags &= -65537;
                            break;
                        }
                    case 1:
                        if ((actor.flags & 32) == 0) {
                            actor.flags |= 32;
                            break;
                        } else {
                            actor.flags &= -33;
                            break;
                        }
                    case 2:
                        // Value 2 toggles bits 32 and 16 independently, so a state with 32 set and
                        // 16 clear becomes 32 clear and 16 set.
                        if ((actor.flags & 32) == 0) {
                            actor.flags |= 32;
                        } else {
                            actor.flags &= -33;
                        }
                        if ((actor.flags & 16) == 0) {
                            actor.flags |= 16;
                            break;
                        } else {
                            actor.flags &= -17;
                            break;
                        }
                    case 3:
                        // Value 3 always ends with bits 32 and 16 clear and bits 8 and 4 set.
                        actor.flags &= -33;
                        actor.flags &= -17;
                        actor.flags |= 8;
                        actor.flags |= 4;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                actor.markDead();
                break;
            case 3:
                actor.deactivate();
                break;
            case 4:
                actor.setActive(i2 > 0);
                break;
            default:
                break;
        }
    }

    /**
     * Binds script index i with no fixed actor; activate is still needed to start it.
     */
    public void loadScript(int i) {
        bind(i, null);
    }

    /**
     * Rebinds the same script and actor and starts at tick 0 right away. Because bind clears
     * repeat, the script must set it again with action 1 to loop once more.
     */
    public void restart() {
        this.suspended = false;
        this.wantsSkip = false;
        bind(this.scriptIndex, this.target);
        this.tick = (short) 0;
    }

    /**
     * Starts a bound task at tick 0 and clears suppressed, so a new run starts unskipped.
     */
    public void activate() {
        this.suppressed = false;
        this.tick = (short) 0;
    }

    /**
     * Ends the run: tick -2 marks it finished, and the camera is returned if this task took it.
     * The task then either restarts (when repeat is set) or drops its offsets and target.
     */
    public void release() {
        this.suspended = false;
        this.wantsSkip = false;
        this.suppressed = false;
        this.tick = (short) -2;
        if (GameScreen.activeCutscene == this) {
            GameScreen.focusObject = null;
        }
        // The camera is handed back only when the player exists and is not in state 74. The camera
        // state then depends on the partner kind: 7 for kind 33, 8 for kind 36, and otherwise 1
        // with the view recentered.
        if (this.cameraTaken && GameScreen.player != null && GameScreen.player.state != 74) {
            if (GameScreen.player != null && GameScreen.player.partner != null && GameScreen.player.partner.kind == 33) {
                GameScreen.setCameraState(7);
                GameScreen.clearFourSlots(GameScreen.alignments);
            } else if (GameScreen.player != null && GameScreen.player.partner != null && GameScreen.player.partner.kind == 36) {
                GameScreen.setCameraState(8);
                GameScreen.clearFourSlots(GameScreen.alignments);
            } else {
                GameScreen.setCameraState(1);
                GameScreen.clearFourSlots(GameScreen.alignments);
                GameScreen.updateViewCenter();
            }
        }
        // With repeat set, restart overwrites tick -2 with 0, so isFinished stays false.
        if (this.repeat) {
            restart();
        } else {
            this.lineOffsets = null;
            this.target = null;
        }
    }

    public void pause() {
        this.paused = true;
        this.suspended = true;
    }

    public void unpause() {
        this.paused = false;
        this.suspended = false;
    }

    public boolean isRunning() {
        return this.scriptIndex >= 0 && this.tick >= 0;
    }

    /**
     * No script counts as finished. A bound task that was never activated (tick -1) is neither
     * running nor finished.
     */
    public boolean isFinished() {
        if (this.scriptIndex < 0) {
            return true;
        }
        return this.tick == -2;
    }

    /**
     * Advances the script by one frame. It handles selection and skip input first; then, on
     * stepping frames, it runs the current keyframe of each unfinished line, moves actors or the
     * camera toward their targets, and releases or chains the task when it is done.
     */
    public void update() {
        justBound = false;
        if (this.inSelection) {
            updateSelection();
        } else if (!this.paused || this.suppressed) {
            // nextScript is cleared before the lines run, so only an action from this step can
            // queue a reload.
            this.nextScript = -1;
            Actor linked = null;
            // A skip marks the task suppressed. Stepping is then unthrottled and many visible
            // commands are left out, so the script fast-forwards to its end.
            if (this.wantsSkip && GameScreen.isPressed(65536)) {
                GameScreen.startScroll(12);
                this.suppressed = true;
                GameScreen.clearKeyState();
            }
            if (this.scriptIndex >= 0 && this.tick >= 0) {
                byte[][] bArr = GameScreen.tileData[this.scriptIndex];
                // s is the frame this step runs. tick advances before the lines run, so keyframes
                // are compared against the old value.
                short s = this.tick;
                // Skip-triggered playback ignores frame skipping so it runs at full speed.
                // Otherwise the script only steps on frames where frameCounter is a multiple of
                // scaleDivisor.
                if (this.suppressed || !GameScreen.isScaled || MathUtil.frameCounter % GameScreen.scaleDivisor == 0) {
                    this.tick++;
                    // Each line keeps its own keyframe pointer, and allDone stays true only if
                    // every line is exhausted after this step.
                    boolean allDone = true;
                    for (int i3 = 0; i3 < bArr.length; i3++) {
                        Actor actor = null;
                        byte[] bArr2 = bArr[i3];
                        // A line holds a type byte, a flag byte, a 16-bit id for types 2 and 3,
                        // then its keyframes, and finally two offset bytes. A keyframe is a 16-bit
                        // frame number, a command count and that many commands.
                        if (this.lineOffsets[i3] < bArr2.length - 2) {
                            byte b = bArr2[0];
                            byte b2 = bArr2[1];
                            int i5 = 2;
                            switch (b) {
                                // Type 1 is a camera line: it takes the camera, and its position
                                // keyframes scroll the view.
                                case 1:
                                    GameScreen.setCameraState(2);
                                    this.cameraTaken = true;
                                    break;
                                case 2: {
                                    int i6 = (bArr2[i5] & 255) + ((bArr2[i5 + 1] & 255) << 8);
                                    if (this.target != null) {
                                        actor = this.target;
                                    } else {
                                        actor = GameScreen.findEntityById(i6);
                                    }
                                    // Type 2 lines clear the actor's two lowest flag bits on frame
                                    // 0 only.
                                    if (s == 0 && actor != null) {
                                        actor.flags &= -4;
                                    }
                                    break;
                                }
                                case 3: {
                                    // Local actors are keyed by id, script and line
                                    int i9 = ((short) ((bArr2[i5] & 255) + ((bArr2[i5 + 1] & 255) << 8)) << 16)
                                            + (this.scriptIndex << 8) + i3;
                                    if (this.target != null) {
                                        actor = this.target;
                                    } else {
                                        actor = GameScreen.findEntityById(i9);
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                            int i11 = this.lineOffsets[i3];
                            // The keyframe's frame number s2 decides when commands fire. Most act
                            // once s reaches it, while position and interpolation commands act on
                            // the frames up to it.
                            short s2 = (short) ((bArr2[i11] & 255) + ((bArr2[i11 + 1] & 255) << 8));
                            i11 += 2;
                            byte i13 = bArr2[i11];
                            int i17 = i11 + 1;
                            int i14 = 0;
                            short s3 = -1;
                            int i15 = 0;
                            // Each command is an opcode byte followed by arguments whose length
                            // depends on the opcode. i17 must land on the next opcode even when a
                            // command does not fire.
                            for (int i18 = 0; i18 < i13; i18++) {
                                int i19 = i17 + 1;
                                byte i20 = bArr2[i17];
                                if (i20 >= 100) {
                                    // runCommand returns the argument size, which is added to step
                                    // past the arguments.
                                    i17 = runCommand(i20, bArr2, i19, s, s2) + i19;
                                    // Command 110 can replace the active cutscene on its end
                                    // frame. If that released this task, stepping stops so that no
                                    // released state is touched.
                                    if (i20 == 110 && s == s2 && isFinished()) {
                                        return;
                                    }
                                    continue;
                                }
                                switch (i20) {
                                    case 11:
                                    case 12:
                                    case 21:
                                    case 31:
                                    case 41: {
                                        int i21;
                                        int i22;
                                        // Outside level 3, the coordinates are signed 16-bit
                                        // values. In level 3 they are read unsigned, so 0xFFFF is
                                        // 65535 rather than -1.
                                        if (GameScreen.currentLevel != 3) {
                                            short sx = (short) ((bArr2[i19] & 255) + ((bArr2[i19 + 1] & 255) << 8));
                                            i19 += 2;
                                            short sy = (short) ((bArr2[i19] & 255) + ((bArr2[i19 + 1] & 255) << 8));
                                            i17 = i19 + 2;
                                            i21 = sx;
                                            i22 = sy;
                                        } else {
                                            i21 = (bArr2[i19] & 255) + ((bArr2[i19 + 1] & 255) << 8);
                                            i19 += 2;
                                            i22 = (bArr2[i19] & 255) + ((bArr2[i19 + 1] & 255) << 8);
                                            i17 = i19 + 2;
                                        }
                                        // Targets are recorded only on or before the keyframe
                                        // frame, and s3 becomes the frame the move must finish on.
                                        if (s <= s2) {
                                            // Opcode 12 shifts the target by -427 and -240 before
                                            // clamping.
                                            if (i20 == 12) {
                                                i21 -= 427;
                                                i22 -= 240;
                                            }
                                            // Opcodes 11 and 12 are clamped to the map bounds in
                                            // mapSize[7] through mapSize[10]; the other opcodes
                                            // use the values as read.
                                            if (i20 != 11 && i20 != 12) {
                                                i14 = i21;
                                            } else {
                                                i14 = GameScreen.clamp(i21, GameScreen.mapSize[7], GameScreen.mapSize[8]);
                                                i22 = GameScreen.clamp(i22, GameScreen.mapSize[9], GameScreen.mapSize[10]);
                                            }
                                            i15 = i22;
                                            s3 = s2;
                                        }
                                        continue;
                                    }
                                    case 22:
                                    case 32:
                                    case 42:
                                        // Plays once the keyframe frame has been reached. The
                                        // animation byte is made unsigned, so 0xC8 becomes 200
                                        // rather than -56.
                                        if (s2 <= s) {
                                            int i24 = bArr2[i19];
                                            if (i24 < 0) {
                                                i24 += 256;
                                            }
                                            if (actor != null) {
                                                actor.playAnimation(i24, -1);
                                            }
                                        }
                                        i17 = i19 + 1;
                                        continue;
                                    case 23:
                                    case 43:
                                        // Four little-endian bytes form a flag mask that is ORed
                                        // into the actor's flags, after which the sprite flip is
                                        // refreshed.
                                        if (s2 <= s) {
                                            int i26 = (bArr2[i19] & 255) + ((bArr2[i19 + 1] & 255) << 8)
                                                    + ((bArr2[i19 + 2] & 255) << 16)
                                                    + ((bArr2[i19 + 3] & 255) << 24);
                                            if (actor != null) {
                                                actor.flags |= i26;
                                                actor.updateSpriteFlip();
                                            }
                                        }
                                        i17 = i19 + 4;
                                        continue;
                                    case 24:
                                    case 44:
                                        // The same kind of four-byte mask, cleared from the flags
                                        // instead of set.
                                        if (s2 <= s) {
                                            int i27 = (bArr2[i19] & 255) + ((bArr2[i19 + 1] & 255) << 8)
                                                    + ((bArr2[i19 + 2] & 255) << 16)
                                                    + ((bArr2[i19 + 3] & 255) << 24);
                                            if (actor != null) {
                                                actor.flags &= ~i27;
                                            }
                                        }
                                        i17 = i19 + 4;
                                        continue;
                                    case 25:
                                        // Command 25 only acts on the frame it fires. Its four
                                        // argument bytes are skipped on every frame.
                                        if (s2 == s) {
                                            int i28 = (bArr2[i19] & 255) + ((bArr2[i19 + 1] & 255) << 8);
                                            int i29 = i19 + 2;
                                            int i30 = (bArr2[i29] & 255) + ((bArr2[i29 + 1] & 255) << 8);
                                            i17 = i29 + 2;
                                            if (actor != null) {
                                                setProperty(actor, i28, i30);
                                            }
                                            continue;
                                        }
                                        i17 = i19 + 4;
                                        continue;
                                    // Opcodes 34 to 36 first read an actor id into linked, with
                                    // target taking precedence; their parameters are read by the
                                    // shared code below.
                                    case 34:
                                    case 35:
                                    case 36: {
                                        int i32 = (bArr2[i19] & 255) + ((bArr2[i19 + 1] & 255) << 8);
                                        i19 += 2;
                                        if (this.target != null) {
                                            linked = this.target;
                                        } else {
                                            linked = GameScreen.findEntityById(i32);
                                        }
                                        break;
                                    }
                                    // Opcodes 37 to 39 have parameters only.
                                    case 37:
                                    case 38:
                                    case 39:
                                        break;
                                    // Unknown opcodes take no arguments.
                                    default:
                                        i17 = i19;
                                        continue;
                                }
                                // Commands 34-39 carry one to three parameters
                                int i36 = (i20 - 34) % 3 + 1;
                                int i38 = -1;
                                int i37;
                                if (i36 >= 1) {
                                    i37 = (bArr2[i19] & 255) + ((bArr2[i19 + 1] & 255) << 8);
                                    i19 += 2;
                                } else {
                                    i37 = -1;
                                }
                                int i35;
                                if (i36 >= 2) {
                                    i35 = (bArr2[i19] & 255) + ((bArr2[i19 + 1] & 255) << 8);
                                    i19 += 2;
                                } else {
                                    i35 = -1;
                                }
                                if (i36 >= 3) {
                                    i38 = (bArr2[i19] & 255) + ((bArr2[i19 + 1] & 255) << 8);
                                    i19 += 2;
                                }
                                i17 = i19;
                                // When 34 to 36 resolved an actor, the parameters are consumed and
                                // linked is cleared, and nothing else runs for this command.
                                if (linked != null) {
                                    linked = null;
                                } else if (s <= s2 && i36 == 3 && i37 == 8) {
                                    actor = GameScreen.findEntityById(i35);
                                    int i39 = s2 - s + 1;
                                    if (actor != null && actor.kind == 0) {
                                        // The parameter that moves depends on kind: index 12 for
                                        // kind 0, 1 for kind 1, and 0 for kind 33; other kinds are
                                        // left alone.
                                        actor.params[12] += (i38 - actor.params[12]) / i39;
                                    } else if (actor != null && actor.kind == 1) {
                                        actor.params[1] += (i38 - actor.params[1]) / i39;
                                    } else if (actor != null && actor.kind == 33) {
                                        actor.params[0] += (i38 - actor.params[0]) / i39;
                                    }
                                } else if (s <= s2 && i36 == 2 && i37 == 6) {
                                    if (!fadeActive && i35 >= 100 && s == s2) {
                                        fadeActive = true;
                                        GameScreen.setCurrentMap(GameScreen.player.getCellUnderneath());
                                        GameScreen.applyPaletteBrightness(0);
                                    } else if (fadeActive && i35 >= 100 && s == s2) {
                                        GameScreen.restoreSprite();
                                        fadeActive = false;
                                    } else if (fadeActive) {
                                        GameScreen.brightness += (i35 - GameScreen.brightness) / (s2 - s + 1);
                                        GameScreen.applyPaletteBrightness(GameScreen.brightness);
                                    }
                                } else if (s <= s2 && i36 == 3 && i37 == 6) {
                                    // (6, alpha, x) with three parameters eases bgAlpha toward the
                                    // second parameter.
                                    GameScreen.bgAlpha += (i35 - GameScreen.bgAlpha) / (s2 - s + 1);
                                } else if (s2 == s) {
                                    runAction(i37, i35, i38, i36);
                                    // Action (2, 0 or less, script) with three parameters replaces
                                    // the global cutscene, and stepping stops because this task
                                    // may just have been released.
                                    if (i37 == 2 && i35 <= 0 && i36 == 3) {
                                        return;
                                    }
                                }
                            }
                            // The pointer advances only once the keyframe frame has been reached.
                            // Until then the same keyframe is read again on each step, which is
                            // how moves and interpolations repeat on their approach frames.
                            if (s2 == s) {
                                this.lineOffsets[i3] = i17;
                            } else if (s2 < s) {
                                this.lineOffsets[i3] = i17;
                            }
                            if (this.lineOffsets[i3] < bArr2.length - 2) {
                                allDone = false;
                            }
                            // s3 >= 0 means a position target was recorded this step.
                            if (s3 >= 0) {
                                if (b == 1) {
                                    // Camera lines ease the scroll by the remaining distance
                                    // divided by the frames left; from 0 to 100 with s3 - s + 1 =
                                    // 4, the scroll moves 25.
                                    GameScreen.setScroll(GameScreen.cameraX2 + (i14 - GameScreen.cameraX2) / (s3 - s + 1), GameScreen.cameraY + (i15 - GameScreen.cameraY) / (s3 - s + 1));
                                } else if (actor != null) {
                                    // Flag bit 0 selects a smooth move in whole pixels on
                                    // positions stored with 8 fractional bits; without it, the
                                    // actor jumps on the keyframe frame.
                                    if ((b2 & 1) != 0) {
                                        // An actor at pixel 100 heading to 200 with s 0 and s3 4
                                        // moves (200 - 100) / 5 = 20 pixels, stored as 20 << 8.
                                        int posX = (i14 - (actor.posX >> 8)) / (s3 - s + 1);
                                        int posY = (i15 - (actor.posY >> 8)) / (s3 - s + 1);
                                        if (this.trackMove) {
                                            this.lastMoveX = posX;
                                        }
                                        actor.posX += posX << 8;
                                        actor.posY += posY << 8;
                                    } else if (s == s3) {
                                        if (this.trackMove) {
                                            this.lastMoveX = i14;
                                        }
                                        actor.posX = i14 << 8;
                                        actor.posY = i15 << 8;
                                    }
                                }
                            }
                        }
                    }
                    // release either finishes the task or, with repeat set, restarts it.
                    if (allDone) {
                        release();
                    }
                    // A script queued by action 2 reloads this same task only after all lines have
                    // run, so the lines array is not rebound in the middle of the loop.
                    if (this.nextScript != -1) {
                        release();
                        loadScript(this.nextScript);
                        activate();
                    }
                }
            }
        }
    }

    /**
     * Key mask 12368 flips the highlighted choice, and 49184 confirms it. Confirming leaves
     * selection mode and replaces the active cutscene with the chosen script.
     */
    void updateSelection() {
        if (GameScreen.isPressed(12368)) {
            this.selectedOption = this.selectedOption == 1 ? 0 : 1;
        }
        int i = -1;
        if (GameScreen.isPressed(49184)) {
            GameScreen.startScroll(12);
            if (this.selectedOption == 0) {
                i = this.firstChoiceScript;
                this.inSelection = false;
            } else {
                i = this.secondChoiceScript;
                this.inSelection = false;
            }
        }
        // With nothing confirmed, i stays -1 and nothing happens. A confirmed id outside 1 to
        // 59999 also starts nothing, although selection mode has already ended.
        if (i <= 0 || i >= 60000) {
            return;
        }
        if (GameScreen.activeCutscene != null) {
            GameScreen.activeCutscene.release();
            GameScreen.activeCutscene = null;
        }
        GameScreen.activeCutscene = new ScriptTask();
        GameScreen.activeCutscene.loadScript(indexOfId(i));
        GameScreen.activeCutscene.activate();
        Actor.effectTimer = 0;
    }

    /**
     * Runs a one-shot action chosen by i within the group given by the parameter count i4 (1, 2 or
     * 3). i2 and i3 are its extra parameters, or -1 when absent; unknown combinations do nothing.
     */
    void runAction(int i, int i2, int i3, int i4) {
        if (i4 == 1) {
            switch (i) {
                case 1:
                    // release checks repeat and restarts the script instead of clearing it.
                    this.repeat = true;
                    break;
                case 2:
                    GameScreen.prepareFadeIn();
                    // The player's velocity is zeroed only when this task is the active cutscene.
                    if (GameScreen.activeCutscene != null && GameScreen.activeCutscene == this) {
                        GameScreen.player.velX = 0;
                        GameScreen.player.velY = 0;
                    }
                    break;
                case 3:
                    GameScreen.prepareFadeOut();
                    break;
                case 4:
                    // Action 4 drops the partner and aim and sets the player to state 1, the
                    // camera to state 1 and bgAlpha to 0.
                    GameScreen.player.resetMovement();
                    GameScreen.player.partner = null;
                    GameScreen.player.clearAim();
                    GameScreen.player.setState(1);
                    GameScreen.setCameraState(1);
                    GameScreen.bgAlpha = 0;
                    break;
                case 5:
                    GameScreen.startRising();
                    break;
                case 6:
                    GameScreen.startFalling();
                    break;
                case 7:
                    GameScreen.player.gotFlag = !GameScreen.player.gotFlag;
                    break;
                case 8:
                    GameScreen.enterMenu();
                    break;
                case 9:
                    GameScreen.startNormalGame();
                    break;
                case 10:
                    this.toggled = !this.toggled;
                    break;
                case 11:
                    this.trackMove = !this.trackMove;
                    break;
                case 12:
                    this.wantsSkip = true;
                    break;
                case 14:
                    if (GameScreen.player != null && GameScreen.player.partner != null) {
                        GameScreen.player.partner = null;
                    }
                    GameScreen.scrollX = 0;
                    GameScreen.blockInput = 0;
                    break;
                case 15:
                    if (GameScreen.player != null) {
                        GameScreen.player.setFacing(true);
                    }
                    break;
                case 16:
                    GameScreen.clearActors2();
                    break;
                case 18:
                    GameScreen.resetParsing();
                    break;
                case 19:
                    GameScreen.quitToMenu();
                    break;
                case 20:
                    GameScreen.player.params[12] = 100;
                    break;
                case 21:
                    GameScreen.player.resetMovement();
                    break;
                case 22:
                    GameScreen.player.resetMovement();
                    GameScreen.player.swayOffset = 0;
                    if (GameScreen.player.partner != null) {
                        GameScreen.player.partner.anchor2 = null;
                    }
                    GameScreen.player.partner = null;
                    GameScreen.player.setState(1);
                    break;
                case 23:
                    GameScreen.player.resetMovement();
                    GameScreen.shadowSprite.posX = (GameScreen.cameraX2 + 427) << 8;
                    GameScreen.shadowSprite.posY = (GameScreen.cameraY + 240) << 8;
                    GameScreen.player.setState(74);
                    break;
                default:
                    break;
            }
        } else if (i4 == 2) {
            switch (i) {
                case 1:
                    // Values 0 to 3 select camera states 0, 1, 3 and 5; other values change
                    // nothing.
                    if (i2 == 0) {
                        GameScreen.setCameraState(0);
                        break;
                    }
                    if (i2 == 1) {
                        GameScreen.setCameraState(1);
                        break;
                    }
                    if (i2 == 2) {
                        GameScreen.setCameraState(3);
                        break;
                    }
                    if (i2 == 3) {
                        GameScreen.setCameraState(5);
                    }
                    break;
                case 2:
                    // Camera deltas are converted with MathUtil.toPixels before being stored.
                    GameScreen.cameraDeltaX = MathUtil.toPixels(i2);
                    break;
                case 3:
                    GameScreen.cameraDeltaY = MathUtil.toPixels(i2);
                    break;
                case 4:
                    GameScreen.player.receiveHit(null, i2, 0);
                    break;
                case 5:
                    GameScreen.startMessage(i2);
                    break;
                case 7:
                    if (i2 == 0) {
                        GameScreen.player.setState(76);
                        break;
                    }
                    GameScreen.player.setState(75);
                    break;
                case 8:
                    // Value 0 sets flag 16 on every extra sprite of kind 13 among the first
                    // specialCount sprites; any other value clears that flag.
                    if (i2 == 0) {
                        for (int i5 = 0; i5 < GameScreen.specialCount; i5++) {
                            if (GameScreen.extraSprites[i5].kind == 13) {
                                GameScreen.extraSprites[i5].flags |= 16;
                            }
                        }
                        break;
                    }
                    for (int i6 = 0; i6 < GameScreen.specialCount; i6++) {
                        if (GameScreen.extraSprites[i6].kind == 13) {
                            GameScreen.extraSprites[i6].flags &= -17;
                        }
                    }
                    break;
                case 9:
                    Actor.applyReward(i2);
                    break;
                case 10:
                    // A positive value replaces params[1], and then mode 0 doubles it and mode 2
                    // halves it, so 40 becomes 80 or 20. Without a positive value, the current
                    // params[1] is still scaled.
                    if (i2 > 0) {
                        GameScreen.player.params[1] = i2;
                    }
                    if (GameScreen.currentMode == 0) {
                        GameScreen.player.params[1] = GameScreen.player.params[1] * 2;
                        break;
                    }
                    if (GameScreen.currentMode == 2) {
                        GameScreen.player.params[1] = GameScreen.player.params[1] >> 1;
                    }
                    break;
                case 11:
                    if (i2 == 1) {
                        GameScreen.setCursor(0, 127);
                        break;
                    }
                    GameScreen.resetColors();
                    break;
                case 12: {
                    // Action 12 removes a bubble: a missing actor frees the global dialog, and
                    // otherwise the actor's own bubble is freed.
                    Actor findEntityById = GameScreen.findEntityById(i2);
                    if (findEntityById == null) {
                        if (GameScreen.dialog != null) {
                            GameScreen.dialog.free();
                            GameScreen.dialog.clearSprites();
                            GameScreen.dialog = null;
                        }
                        break;
                    }
                    if (findEntityById.behavior != null) {
                        findEntityById.behavior.free();
                        findEntityById.behavior = null;
                    }
                    break;
                }
                case 13:
                    if (i2 == 1) {
                        GameScreen.debugDraw = true;
                        break;
                    }
                    GameScreen.debugDraw = false;
                    break;
                case 14:
                    sharedValue = i2;
                    break;
                case 15:
                    sharedValue = 0;
                    break;
                default:
                    break;
            }
        } else if (i4 == 3) {
            switch (i) {
                case 0:
                    if (!this.suppressed) {
                        // Event coordinates are converted to 8-bit fixed point, and both event
                        // actions are skipped while suppressed.
                        GameScreen.handleEvent(i2 << 8, i3 << 8, 0, true, true, true, true);
                    }
                    break;
                case 1:
                    if (!this.suppressed) {
                        GameScreen.handleEvent(i2 << 8, i3 << 8, -1, false, true, false, true);
                    }
                    break;
                case 2: {
                    // An id of 0 or less targets the global cutscene, which is released. A
                    // positive script id then starts a replacement that keeps this task's
                    // suppressed state, so a skip continues.
                    if (i2 <= 0) {
                        // suppressed is read before release, which clears it when this task is the
                        // active cutscene.
                        boolean z = this.suppressed;
                        if (GameScreen.activeCutscene != null) {
                            GameScreen.activeCutscene.release();
                            GameScreen.activeCutscene = null;
                        }
                        if (i3 > 0) {
                            GameScreen.activeCutscene = new ScriptTask();
                            GameScreen.activeCutscene.loadScript(indexOfId(i3));
                            GameScreen.activeCutscene.activate();
                            GameScreen.activeCutscene.suppressed = z;
                            Actor.effectTimer = 0;
                        }
                        break;
                    }
                    // A positive id targets that actor's own effect task, which is created if
                    // missing and released if it is a task other than this one.
                    Actor findEntityById2 = GameScreen.findEntityById(i2);
                    if (findEntityById2 != null) {
                        if (findEntityById2.effect2 != null) {
                            if (findEntityById2.effect2 != this) {
                                findEntityById2.effect2.release();
                            }
                        } else {
                            findEntityById2.effect2 = new ScriptTask();
                        }
                        if (i3 > 0) {
                            int indexOfId = indexOfId(i3);
                            // When the effect task is this one, the reload is deferred through
                            // nextScript until update finishes its lines.
                            if (findEntityById2.effect2 == this) {
                                this.nextScript = indexOfId;
                                break;
                            }
                            findEntityById2.effect2.loadScript(indexOfId);
                            findEntityById2.effect2.activate();
                            break;
                        }
                        // A script id of 0 or less drops the actor's effect task.
                        findEntityById2.effect2 = null;
                    }
                    break;
                }
                case 3: {
                    Actor findEntityById3 = GameScreen.findEntityById(i2);
                    if (findEntityById3 != null && findEntityById3.kind == 1) {
                        findEntityById3.params[33] = i3;
                    }
                    break;
                }
                case 4:
                    GameScreen.selectionState = i2;
                    GameScreen.selectionIndex = i3;
                    break;
                case 5:
                    if (!this.suppressed) {
                        // Packs i2 into the high 16 bits and i3 into the low bits, so 2 and 7 give
                        // 131079.
                        GameScreen.pendingScreen = (i2 << 16) | i3;
                        GameScreen.setClipFull();
                    }
                    break;
                case 9:
                    if (!this.suppressed) {
                        // The viewport is set up with i2 >> 1, so 9 gives 4.
                        GameScreen.setupViewport(i2 >> 1);
                    }
                    break;
                case 10:
                    // The cooldown is stored as i2 times 1000, so 3 becomes 3000.
                    Actor.cooldown = i2 * 1000;
                    break;
                case 11:
                    GameScreen.queueDelayedAction(2, 4, i2);
                    break;
                case 12: {
                    Actor findEntityById4 = GameScreen.findEntityById(i2);
                    if (findEntityById4 != null && findEntityById4.behavior != null) {
                        findEntityById4.behavior.free();
                        findEntityById4.behavior = null;
                    }
                    break;
                }
                case 19:
                    GameScreen.drawGameFrame(i2 << 8, i3 << 8);
                    break;
                case 20: {
                    Actor findEntityById5 = GameScreen.findEntityById(i2);
                    if (findEntityById5 != null && findEntityById5.kind == 1) {
                        findEntityById5.params[30] = i3;
                    }
                    break;
                }
                case 22: {
                    Actor findEntityById6 = GameScreen.findEntityById(i2);
                    if (findEntityById6 != null) {
                        // Kinds 0 and 1 clamp i3 below their limit in params[2] or params[9]: with
                        // a limit of 5, a value of 7 becomes 4, while 3 passes through unchanged.
                        switch (findEntityById6.kind) {
                            case 0:
                                findEntityById6.interact(findEntityById6, i3 >= findEntityById6.params[2] ? findEntityById6.params[2] - 1 : i3, 3, 0, 0, 7);
                                break;
                            case 1:
                                findEntityById6.interact(findEntityById6, i3 >= findEntityById6.params[9] ? findEntityById6.params[9] - 1 : i3, 3, 0, 0, GameScreen.player.getDamageLocked());
                                break;
                            default:
                                findEntityById6.interact(findEntityById6, i3, 0, 0, 0, -1);
                                break;
                        }
                    }
                    break;
                }
                case 25:
                    if (!this.suppressed) {
                        GameScreen.createFallingUnit(i2, i3);
                    }
                    break;
                case 26:
                    // The player enters state 79 before the transition starts with i2, 5 and i3.
                    GameScreen.player.setState(79);
                    Hero.startTransition(i2, 5, i3);
                    break;
                case 27: {
                    Actor findEntityById7 = GameScreen.findEntityById(i2);
                    if (findEntityById7 != null && findEntityById7.kind == 20) {
                        findEntityById7.params[5] = i3;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
