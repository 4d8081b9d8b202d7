/*
 * Builds level actors from packed short records and applies hits to them. The loader reads a
 * record's type, group id and start position, then a per-type branch sizes the stats array and
 * copies record fields into stats, flags, layer and state. After that branch, types below 100 get
 * a Sprite3 animator chosen from GameEngine tables. Some types also publish themselves into
 * GameEngine static fields or into the shared entityPool, so load order decides which actor those
 * fields end up holding. The hit method takes damage off a stats slot and moves the actor into a
 * recoil or partnered action state.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

class Actor {
  int type;
  Sprite3 animator;
  Sprite3 effect;
  int state;
  int layer;
  /**
   * Position in fixed point with 8 fractional bits, because the loader stores record coordinates
   * shifted left by 8 (record value 100 becomes 25600).
   */
  int posX;
  int posY;
  int velX;
  int height;
  int screenY;
  int flags;
  /**
   * Per-type scratch array; its length and the meaning of each slot depend on type, so an index
   * valid for one type can be out of range for another.
   */
  int[] stats;
  int phase;
  int kind2;
  int groupId;
  int offsetY2;
  /**
   * When set, a hit only switches to action state 19 and applies no knockback.
   */
  Actor partner;
  /**
   * Next free slot in entityPool; the loader's case 102 is the only shown code that advances it.
   */
  public static int entityCount = 0;
  public static PathNode[] entityPool = new PathNode[1000];


  /**
   * Loads this actor from one record. data[1] holds the group id, data[2] and data[3] hold the
   * start position, and the layout from data[4] onward depends on type, so the record must be long
   * enough for the highest index its type reads (type 30 reads data[20]). Unknown types leave the
   * actor with type -1. A failure while building the sprite is logged and not rethrown, so the
   * actor can still exist with no animator.
   */
  public void a(int type, short[] data) {
    int animParam = -1;
    short animId = 0;
    int spriteId = -1;
    this.type = type;
    this.groupId = data[1];

    // Level 3 stores the start position as unsigned 16-bit values.
    if (GameEngine.levelIndex != 3) {

      // Signed load: a short such as -2 stays negative and gives -512 after the shift.
      this.posX = data[2] << 8;
      this.posY = data[3] << 8;
    } else {

      if (data[2] < 0) {
        // Addition binds tighter than the shift, so -2 becomes 65534 before shifting, giving
        // 16776704 instead of a negative position.
        this.posX = data[2] + 65536 << 8;
      } else {
        this.posX = data[2] << 8;
      }  if (data[3] < 0) {
        this.posY = data[3] + 65536 << 8;
      } else {
        this.posY = data[3] << 8;
      }
    }  saveTilePosX();

    // Each case fills only the slots its type uses; slots it skips stay 0 because the array is
    // newly allocated.
    switch (this.type) {
      case 0:
        this.stats = new int[17];
        animId = (short)(this.stats[0] = data[4]);
        this.flags = data[5];
        this.layer = data[6];

        int value = data[7];

        // Difficulty 0 doubles the record value and difficulty 2 halves it by shifting, which
        // rounds down (7 becomes 3); any other difficulty keeps it.
        if (GameEngine.difficulty == 0) {
          value = data[7] * 2;
        } else if (GameEngine.difficulty == 2) {
          value = data[7] >> 1;
        }
        // The scaled value goes into both slots, so both start out equal.
        this.stats[1] = value;
        this.stats[2] = value;
        this.stats[5] = 100;
        this.stats[6] = this.stats[5];
        this.stats[12] = data[8];
        this.stats[16] = 1;
        this.phase = 12800;
        this.state = 0;
        break;
      case 1:
        this.stats = new int[9];
        this.stats[0] = animId = data[4];
        this.flags = data[5];
        this.layer = data[6];
        this.stats[1] = data[7];
        this.kind2 = data[8];
        this.stats[2] = data[9];
        this.stats[3] = data[10];
        this.stats[4] = data[11];
        // stats[5] takes data[11] before the data[10] == 3 check below overwrites stats[4] with
        // 50, so stats[5] keeps the record value.
        this.stats[5] = this.stats[4];
        this.stats[6] = 100;
        this.stats[8] = ScriptRunner.findScriptGroup(this.groupId);
        applyStateOnlyZero(0);
        // The same data[10] == 3 condition sets both offsetY2 and stats[4].
        if (data[10] == 3)
          this.offsetY2 = -60;
        if (data[10] == 3) {
          this.stats[4] = 50;
        }
        break;
      case 2:
        this.stats = new int[23];
        this.stats[0] = data[0];
        this.stats[1] = data[2];
        this.stats[2] = data[3];
        // These two slots use the same 8-bit fixed point as posX and posY, unlike stats[1] and
        // stats[2], which keep the raw record coordinates.
        this.stats[3] = data[4] << 8;
        this.stats[4] = data[5] << 8;
        this.stats[7] = 178;
        this.stats[14] = data[8];
        this.stats[19] = data[9];
        this.stats[20] = data[10];
        this.phase = data[6];
        this.layer = data[7];
        // OR keeps any flag bits already set instead of replacing them the way the other cases do.
        this.flags |= 0x10008;
        this.state = 0;
        break;
      case 13:
        this.stats = new int[4];
        this.stats[0] = data[4];
        this.stats[1] = animId = data[5];
        this.flags = data[6];
        this.flags |= 0x10000;
        this.layer = data[7];
        this.stats[2] = data[8];
        this.stats[3] = data[2];
        // stats[0] indexes GameEngine.typeIds, so the record value must be a valid index there;
        // the result overrides the default sprite lookup done after the switch.
        spriteId = GameEngine.typeIds[this.stats[0]];
        break;
      case 28:
        this.stats = new int[6];
        this.stats[0] = animId = data[4];
        this.flags = data[5];
        this.layer = data[6];

        // Flag bit 0x20 always brings bit 0x10 with it.
        if ((this.flags & 0x20) != 0) this.flags |= 0x10;
        this.stats[1] = data[7];
        this.stats[2] = data[8];
        this.stats[3] = data[9];
        this.stats[4] = data[10];
        this.stats[5] = data[11];
        // Sub-kinds 2 and 3 start in state 2; every other sub-kind starts in state 0.
        if (this.stats[1] == 2 || this.stats[1] == 3) {
          this.state = 2;
        } else {
          this.state = 0; }
        break;
      case 39:
        this.stats = new int[5];
        animId = data[4];
        this.flags = data[6];
        this.layer = data[7];
        this.stats[0] = data[5];
        this.stats[1] = data[8];
        this.stats[2] = data[9];
        this.stats[3] = data[10];
        this.stats[4] = data[11];
        break;
      case 10:
        this.stats = new int[14];
        this.stats[0] = data[5];
        this.stats[1] = data[6];
        this.stats[2] = data[7];
        this.stats[4] = data[8];
        this.stats[5] = data[9];
        this.stats[7] = data[10];
        this.stats[10] = data[11];
        // The record value is scaled by 1000, so 3 becomes 3000.
        this.stats[11] = data[12] * 1000;
        this.stats[12] = 0;
        this.stats[13] = data[13];

        this.flags = data[4];
        // Only 0 and 1 are mapped; any other stats[5] leaves state at its current value.
        if (this.stats[5] == 0) {
          this.state = 0;
        } else if (this.stats[5] == 1) {
          this.state = 3;
        }
        animId = 0;
        spriteId = 4;
        this.layer = 100;
        break;
      case 19:
        this.stats = new int[6];


        this.stats[1] = animId = data[5];

        this.stats[4] = data[8];
        // Record values inside idMap's range are translated through it, and larger ones are used
        // directly as the sprite id, which also goes into stats[0].
        if (data[4] < GameEngine.idMap.length) {
          spriteId = this.stats[0] = GameEngine.idMap[data[4]];
        } else {
          spriteId = this.stats[0] = data[4];
        }  this.flags = data[6];
        this.layer = data[7];
        // Sprite 24 resets state and sets GameEngine.lives to 0 as soon as it is loaded.
        if (spriteId == 24) {
          this.state = 0;
          GameEngine.lives = 0;
        }
        break;
      case 20:
        this.stats = new int[15];
        animId = (short)(this.stats[1] = data[5]);
        this.stats[0] = data[14];
        this.stats[2] = data[6];
        this.stats[3] = data[15];
        this.layer = data[7];
        this.flags = data[4];
        this.stats[4] = data[8];
        this.stats[5] = data[9];
        this.stats[6] = data[10];
        this.stats[7] = data[11];
        this.stats[8] = data[12];
        this.stats[9] = data[13];
        this.stats[10] = data[16];
        break;
      case 31:
        this.stats = new int[28];
        // Slot 0 holds the script group found for this actor's group id, and slot 2 starts as a
        // copy of slot 1.
        this.stats[0] = ScriptRunner.findScriptGroup(this.groupId);
        animId = data[4];
        this.flags = data[5];
        this.layer = data[6];
        this.stats[1] = data[7];
        this.stats[2] = this.stats[1];
        this.stats[3] = data[8];
        this.stats[5] = 1;
        this.stats[6] = data[9];
        this.stats[7] = data[10];
        this.stats[8] = data[11];
        this.stats[9] = data[12];
        this.stats[10] = data[13];
        this.stats[12] = data[14];
        this.kind2 = data[15];
        this.stats[17] = data[16];
        this.stats[14] = data[17];
        this.stats[21] = data[18];
        this.stats[23] = data[19];

        // Both calls come after every slot is filled, so whatever they read from stats is already
        // loaded.
        sendCommandG(this.stats[9]);
        applyWalkState(0);
        break;
      case 32:
        this.stats = new int[8];
        animId = (short)(this.stats[0] = data[4]);
        this.flags = data[5];
        this.layer = data[6];
        this.stats[5] = data[11];
        this.stats[6] = data[12];
        this.stats[7] = data[13];
        this.stats[1] = data[7];
        this.stats[2] = data[8];
        this.stats[3] = data[9];
        this.stats[4] = data[10];
        break;
      case 30:
        this.stats = new int[36];
        this.stats[0] = ScriptRunner.findScriptGroup(this.groupId);
        animId = data[4];
        this.flags = data[5];
        this.layer = data[6];
        this.stats[1] = data[7];
        this.stats[2] = this.stats[1];
        this.stats[3] = data[8];
        this.stats[4] = data[9];
        this.stats[6] = 1;
        this.stats[7] = data[10];
        this.stats[8] = data[11];
        this.stats[9] = data[12];
        this.stats[10] = data[13];
        this.stats[21] = data[14];
        this.kind2 = data[15];
        this.stats[24] = data[16];
        this.stats[25] = data[17];
        this.stats[26] = data[18];
        this.stats[12] = data[19];
        this.stats[30] = data[20];

        // Runs after stats is filled, then applyActionState(0) sets the starting action.
        sendCommandD(this.stats[10]);
        applyActionState(0);
        break;
      case 103:
        this.stats = new int[4];
        this.stats[0] = data[5];
        this.stats[1] = data[6];
        this.stats[3] = data[8];
        this.stats[2] = data[7];
        this.flags = data[4];
        // At least 80% of the 800x480 screen in either dimension.
        if (this.stats[2] >= 80 * 800 / 100 || this.stats[3] >= 80 * 480 / 100) {
          // With the fixed 800x480 sizes this means stats[2] of 640 or more, or stats[3] of 384 or
          // more.
          this.flags |= 0x4;
        }
        break;
      case 9:
        this.stats = new int[10];
        this.stats[0] = animId = data[4];
        this.stats[1] = data[7];
        this.stats[2] = data[8];
        this.stats[3] = 0;
        this.stats[4] = data[9];
        this.stats[5] = data[10];
        this.stats[6] = data[11];
        this.stats[7] = data[12];
        this.stats[8] = data[13];
        this.stats[9] = data[14];
        this.flags = data[5];
        this.layer = data[6];
        break;
      case 15:
        this.stats = new int[14];
        this.stats[0] = animId = data[4];
        this.stats[1] = data[7];
        this.stats[13] = data[8];
        this.stats[2] = 240;

        // typeToItem maps the animation id to a row in Tables.groupPairs, where each row is 6
        // entries wide; row 2 reads entries 12 and 13. A negative result stores -1 in both slots
        // instead of reading the table.
        int itemIndex = typeToItem(animId);
        if (itemIndex >= 0) {
          int firstPair = Tables.groupPairs[itemIndex * 6 + 0];
          int secondPair = Tables.groupPairs[itemIndex * 6 + 1];
          this.stats[11] = firstPair;
          this.stats[12] = secondPair;
        } else {
          this.stats[11] = -1;
          this.stats[12] = -1;
        }

        this.flags = data[5];
        this.layer = data[6];
        this.state = 0;
        break;
      case 11:
        this.stats = new int[10];
        animId = data[4];
        this.flags = data[5];
        this.layer = data[6];
        this.stats[1] = data[7];
        this.stats[3] = data[8];
        this.stats[5] = data[9];
        this.stats[7] = data[10];
        this.stats[9] = data[11];
        break;
      case 34:
        this.stats = new int[3];
        animId = (short)(this.stats[0] = data[4]);
        this.flags = data[5];
        this.layer = data[6];
        // Each type-34 actor replaces GameEngine.Resources, so the last one loaded is the one
        // kept.
        GameEngine.Resources = this;
        break;
      case 8:
        this.stats = new int[2];
        animId = data[4];
        this.flags = data[5];
        this.layer = data[6];
        this.stats[0] = data[7];
        // Only the second slot is shifted into 8-bit fixed point.
        this.stats[1] = data[8] << 8;
        break;
      case 35:
        this.stats = new int[9];
        animId = data[4];
        this.flags = data[5];
        this.layer = data[6];
        this.stats[0] = data[7];
        this.kind2 = data[8];
        break;
      case 24:
        this.stats = new int[12];
        animId = (short)(this.stats[0] = data[4]);
        this.flags = data[5];
        this.layer = data[6];
        this.stats[1] = data[7];
        this.stats[2] = data[8];
        this.stats[3] = data[9];
        this.stats[4] = data[10];
        // Slots 8–9 and 10–11 both take the start position, giving two copies that later code can
        // change separately.
        this.stats[8] = this.posX;
        this.stats[9] = this.posY;
        this.stats[10] = this.posX;
        this.stats[11] = this.posY;
        this.state = 0;
        break;
      case 25:
        this.stats = new int[3];
        // The same record value is used as both flags and stats[0].
        this.flags = this.stats[0] = data[5];
        this.stats[1] = data[7];
        this.layer = 100;
        break;
      case 100:
        this.flags = data[6];
        this.stats = new int[9];
        this.stats[0] = data[7];
        this.stats[1] = data[4];
        this.stats[2] = data[5];
        this.stats[3] = data[8];
        this.stats[4] = data[9];
        this.stats[5] = data[10];
        this.stats[6] = data[11];
        this.stats[7] = data[12];
        this.stats[8] = data[13];
        break;
      case 4:
        this.stats = new int[3];
        this.stats[0] = data[4];
        this.stats[1] = animId = data[5];
        this.flags = data[6];
        this.layer = data[7];
        this.stats[2] = data[8];
        spriteId = GameEngine.typeIds[this.stats[0]];
        // Sprite 3 with animation ids 0 through 4 passes animParam 1 to setAnimation; every other
        // combination keeps -1.
        switch (spriteId) {
          case 3:
            switch (animId) {
              case 0:
              case 1:
              case 2:
              case 3:
              case 4:
                animParam = 1;
                break;
            }
        }
        break;
      case 29:
        animId = 0;
        break;
      case 33:
        animId = data[4];
        this.kind2 = data[5];
        this.flags = data[6];
        this.layer = data[7];

        this.stats = new int[7];
        this.stats[0] = data[8];
        this.stats[1] = data[9];
        // stats[1] indexes GameEngine.spriteTypes to choose the sprite, overriding the default
        // per-type lookup.
        spriteId = GameEngine.spriteTypes[this.stats[1]];
        this.stats[2] = data[10];
        this.stats[3] = 0;
        this.stats[4] = data[11];
        this.state = 0;

        // The actor is stored in GameEngine.exitEntity only while the bonus flag is set and the
        // actor is not yet completed.
        if (GameEngine.hasBonusFlag() && !isCompleted())
          GameEngine.exitEntity = this;  break;
      case 5:
        this.stats = new int[3];
        animId = (short)(this.stats[0] = data[4]);
        this.flags = data[5];
        this.layer = data[6];
        setupExtraData();
        break;
      case 16:
        this.stats = new int[3];
        animId = (short)(this.stats[0] = data[4]);
        this.stats[1] = data[5];
        this.stats[2] = data[6];
        spriteId = 9;
        this.flags |= 0xC;
        animParam = 1;
        break;
      case 37:
        this.stats = new int[1];
        animId = data[4];
        this.flags = data[5];
        this.layer = data[6];
        this.stats[0] = data[7];
        break;
      case 101:
        this.stats = new int[2];
        this.stats[0] = data[4];
        this.stats[1] = data[6];
        this.flags = data[5];
        break;
      case 102:
        // Type 102 allocates no stats and gets no animator, because its type is not below 100; the
        // data goes into a PathNode at the actor's fixed-point position instead.
        PathNode node = new PathNode(this.posX, this.posY);
        node.id = this.groupId;
        node.type = data[4];
        node.param1 = data[5];
        node.param2 = data[6];
        node.param3 = data[7];
        node.activate();
        // The node is stored at the current count, and the count is then advanced.
        entityPool[entityCount++] = node;
        break;
      case 104:
        this.stats = new int[15];
        this.stats[0] = data[4];
        this.stats[1] = data[5];
        this.stats[2] = data[7];
        this.stats[3] = data[8];
        this.stats[5] = data[9];
        this.stats[6] = data[10];
        // Slots 7 and 8 start out equal.
        this.stats[7] = this.stats[8] = data[11];
        this.stats[9] = data[12];
        this.stats[10] = data[13];
        this.stats[13] = data[14];
        this.stats[14] = data[15];
        this.flags = data[6];
        break;
      case 36:
        this.stats = new int[11];
        animId = data[4];
        this.flags = data[5];
        this.layer = data[6];
        this.stats[0] = data[7];
        this.stats[1] = data[8];
        this.stats[2] = data[9];
        this.stats[3] = data[10];
        this.stats[4] = data[11];
        this.stats[5] = data[12];
        this.stats[6] = data[13];
        this.stats[7] = data[14];
        this.stats[8] = 0;
        this.stats[10] = 100;
        break;
      case 107:
        this.flags = data[5];
        this.stats = new int[5];
        this.stats[0] = data[4];
        this.stats[1] = data[6];
        this.stats[2] = data[7];
        this.stats[3] = data[8];
        this.stats[4] = data[9];
        break;
      case 105:
        this.flags = data[6];
        this.stats = new int[3];
        this.stats[0] = data[4];
        this.stats[1] = data[5];
        this.stats[2] = data[7];
        break;
      case 106:
        this.flags = data[5];
        this.stats = new int[1];
        this.stats[0] = data[4];
        break;
      case 22:
        this.stats = new int[22];
        this.stats[0] = ScriptRunner.findScriptGroup(this.groupId);
        animId = data[4];
        this.flags = data[5];
        this.layer = data[6];
        this.stats[2] = this.stats[3] = data[7];
        this.stats[4] = data[8];
        this.stats[6] = data[9];
        this.stats[9] = data[10];
        this.stats[10] = data[11];
        this.stats[11] = data[12];
        this.stats[5] = 1;

        break;
      case 26:
        this.stats = new int[19];
        this.stats[0] = ScriptRunner.findScriptGroup(this.groupId);
        animId = data[4];
        this.flags = data[5];
        this.layer = data[6];
        this.stats[1] = data[7];
        this.stats[2] = this.stats[1];
        this.stats[3] = data[8];
        this.stats[4] = data[9];
        this.stats[5] = data[10];
        this.stats[6] = data[11];
        this.stats[9] = data[12];
        this.stats[8] = data[13];
        this.stats[18] = data[14];
        applySpecialState(0);
        break;
      case 200:
      case 201:
      case 202:
      case 203:
        // Types 200–203 allocate no stats; they only take a layer and add flag bits 0x28.
        this.layer = data[4];
        this.flags |= 0x28;

        break;
      case 23:
        this.stats = new int[6];
        animId = (short)(this.stats[0] = data[4]);
        this.stats[1] = data[5];
        this.stats[2] = data[6];
        this.stats[3] = data[7];
        this.stats[4] = 1;
        this.stats[5] = 1;


        break;
      case 38:
        this.stats = new int[13];
        animId = data[4];
        this.flags = data[5];
        this.layer = data[6];
        this.stats[3] = data[9];
        this.stats[9] = data[8];
        this.stats[1] = data[7];
        this.stats[0] = data[10];
        this.stats[4] = data[11];
        this.stats[5] = data[12];
        this.stats[6] = data[13];
        this.stats[7] = data[14];
        this.stats[8] = data[15];
        break;
      case 109:
        this.stats = new int[10];
        this.flags = data[4];
        this.stats[0] = data[5];
        this.stats[1] = data[6];
        this.stats[2] = data[7];
        this.stats[3] = data[8];
        this.stats[4] = data[9];
        this.stats[5] = data[10];
        this.stats[6] = data[11];
        this.stats[7] = data[12];
        this.stats[8] = data[13];
        this.stats[9] = data[14];
        break;
      case 27:
        this.stats = new int[22];
        this.stats[0] = ScriptRunner.findScriptGroup(this.groupId);
        animId = data[4];
        this.kind2 = data[5];
        this.flags = data[6];
        this.layer = data[7];
        this.stats[1] = data[8];
        this.stats[2] = this.stats[1];
        this.stats[3] = data[9];

        this.stats[5] = 1;
        this.stats[6] = data[10];
        this.stats[7] = data[11];
        this.stats[8] = data[12];
        this.stats[9] = data[13];
        this.stats[10] = data[14];
        this.stats[12] = data[15];
        this.stats[17] = data[16];
        // When isSkillTwo holds, stats[14] is fixed at 5 and data[17] is ignored.
        if (isSkillTwo()) {
          this.stats[14] = 5;
        } else {
          this.stats[14] = data[17];
        }
        applyAttackState(0);
        break;
      case 108:
        this.stats = new int[6];
        this.layer = data[4];
        this.flags = data[5];
        this.stats[0] = data[6];
        this.stats[1] = data[7];

        // Both values are halved by shifting, so 101 becomes 50.
        this.stats[3] = data[8] >> 1;
        this.stats[4] = data[9] >> 1;
        this.stats[2] = data[11];
        this.stats[5] = data[10];

        // This effect sprite is separate from animator, which type 108 never gets because its type
        // is 100 or more; it uses whatever height and screenY hold at this point.
        this.effect = new Sprite3(GameEngine.hud2[3], this.height, this.screenY);
        this.effect.switchTrack(62, 1);
        if (isSolid())
          this.effect.flags |= 0x1;
        break;
      case 7:
        this.stats = new int[26];
        animId = (short)(this.stats[1] = data[5]);
        short spriteSource = (short)(this.stats[0] = data[4]);
        // Slot 3 starts at -1 and slots 10 through 24 are set to 0.
        this.stats[3] = -1;
        for (int i = 0; i < 15; i++)
          this.stats[i + 10] = 0;
        this.layer = 100;
        this.flags = 12;
        spriteId = spriteSource;
        animParam = 1;
        break;
      default:
        // Marking the type -1 skips sprite creation, because the check below requires a type of 0
        // or more.
        this.type = -1;
        break;
    }
    try {
      // Only types 0–99 can get an animator, and isStateTwo can exclude some of those.
      if (this.type >= 0 && this.type < 100 && !isStateTwo(this.type)) {
        // A case that chose no sprite (still -1) falls back to the per-type default table.
        if (spriteId < 0) spriteId = GameEngine.spriteIds[this.type];

        if (spriteId >= 0) {
          this.animator = new Sprite3(GameEngine.hud2[spriteId], this.height, this.screenY);
          setAnimation(animId, animParam);
          // The paused setting follows hasCollision, so an actor with collision starts paused.
          if (hasCollision()) {
            setPaused(true);
          } else {
            setPaused(false);
          }
        }
      }
    } catch (Exception ex) {
      // A failed sprite setup is logged with the sprite id, type and animation id; the exception
      // is not rethrown, so loading continues.
      DebugLog.error(new StringBuffer().append("SpriteID : ").append(spriteId).toString());
      DebugLog.error(new StringBuffer().append("m_type : ").append(this.type).toString());
      DebugLog.error(new StringBuffer().append("AnimID : ").append(animId).toString());
    }
  }

  /**
   * Applies a hit from actor: damage is subtracted with no lower bound, so health can go negative,
   * and force sets the knockback speed.
   */
  public void a(Actor actor, int damage, int force, int direction) {
    int dir;
    // A carrying actor takes the damage on stats[3] instead of stats[1].
    if (isCarrying()) {
      this.stats[3] = this.stats[3] - damage;
    } else {
      this.stats[1] = this.stats[1] - damage;
    }


    // With a partner the actor only enters action state 19; velocity and pause state are left
    // unchanged.
    if (this.partner != null) {
      applyActionState(19);
    } else {


      // By default the knockback side follows the attacker's hasCollision result.
      if (actor.hasCollision()) {
        dir = 1;
      } else {
        dir = 0;
      }  if (actor.type == 7) {
        // A type-7 attacker instead decides by position: if this actor is left of it, dir is 1.
        dir = (this.posX < actor.posX) ? 1 : 0;
      }
      // dir 1 gives a negative velocity and dir 0 a positive one, so with force 512 the actor gets
      // -512 or 512 respectively.
      if (dir != 0) {
        setPaused(false);
        this.velX = -force;
      } else {
        setPaused(true);
        this.velX = force;
      }

      // Recoil always ends in action state 26, after the velocity has been set.
      applyActionState(26);
    }
  }
}
