package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

/**
 * One placed object in a level. Kind-specific settings live in params, whose length and slot
 * meanings depend on kind.
 */
class Actor {
    // ACTOR ENTITY FIELDS
    int kind;
    int state;
    int posX, posY, height;  // position

    int screenX, screenY;
    int layer;

    int groupId;            // used by script

    int flags2;

    int[] params;

    int heightOffset;

    Sprite anim;            // graphics
    int anchorX;

    Sprite effectSprite;

    /**
     * Shared by every Actor. Records of kind 102 append here, so the table fills across loads
     * until entityCount is reset elsewhere.
     */
    public static PathNode[] entities = new PathNode[1000];
    public static int entityCount = 0;

    /**
     * Loads the actor from a level data record.
     */
    public void load(int actorId, short[] d) {
      // The defaults matter after the switch: spriteId -1 means "use the per-kind table", animId 0
      // is the first animation, and animType -1 is passed on unchanged.
      int spriteId = -1;
      int animId = 0;
      int animType = -1;

      this.kind = actorId;
      this.groupId = d[1];

      if(GameScene.difficulty2 != 3) {
        // Positions are fixed point with 8 fractional bits, e.g. 10 becomes 2560. Here a negative
        // short stays negative: -1 becomes -256.
        this.posX = d[2] << 8;
        this.posY = d[3] << 8;
      } else {
        // coordinates are stored as unsigned 16-bit values
        if(d[2] < 0) {
          // Adding 65536 reads the short as unsigned, so -1 becomes 65535 and then 16776960 after
          // the shift, allowing positions past 32767.
          this.posX = (65536 + d[2]) << 8;
        } else {
          this.posX = d[2] << 8;
        }
        if(d[3] < 0) {
          this.posY = (65536 + d[3]) << 8;
        } else {
          this.posY = d[3] << 8;
        }
      }

      // Runs after posX and posY are final and before the switch, because the branches below read
      // screenX and screenY when they build sprites.
      this.syncTileFromPos();

      switch(this.kind) {
        case 8:

          this.params = new int[2];
          animId = d[4];
          this.flags2 = d[5];
          this.layer = d[6];
          this.params[0] = d[7];
          this.params[1] = d[8] << 8;

        break;

        case 24:

          this.params = new int[12];
          // Slots 8..11 hold the loaded position twice, so one pair can move while the other keeps
          // the start point.
          animId = this.params[0] = d[4];
          this.params[1] = d[7];
          this.params[2] = d[8];
          this.params[3] = d[9];
          this.params[4] = d[10];
          this.params[8] = this.posX;
          this.params[9] = this.posY;
          this.params[10] = this.posX;
          this.params[11] = this.posY;

          this.flags2 = d[5];
          this.layer = d[6];
          this.state = 0;

        break;

        case 9:

          this.params = new int[10];
          animId = this.params[0] = d[4];
          this.params[1] = d[7];
          this.params[2] = d[8];
          this.params[3] = 0;
          this.params[4] = d[9];
          this.params[5] = d[10];
          this.params[6] = d[11];
          this.params[7] = d[12];
          this.params[8] = d[13];
          this.params[9] = d[14];
          this.flags2 = d[5];
          this.layer = d[6];

        break;

        case 11:

          this.params = new int[10];
          animId = d[4];
          this.flags2 = d[5];
          this.layer = d[6];
          this.params[1] = d[7];
          this.params[3] = d[8];
          this.params[5] = d[9];
          this.params[7] = d[10];
          this.params[9] = d[11];

        break;

        case 0:

          this.params = new int[17];
          animId =
            this.params[0] = (short)d[4];
          this.flags2 = d[5];
          this.layer = d[6];
          int ax = d[7];
          if(GameScene.characterId == 0) {
            // The value depends on the character: character 0 doubles it (5 becomes 10) and
            // character 2 halves it. The shift rounds down, so 5 becomes 2 and -3 becomes -2.
            ax = d[7] * 2;
          } else {
            if(GameScene.characterId == 2) {
              ax = d[7] >> 1;
            }
          }
          // Slots 1 and 2 start equal, so one can change while the other keeps the loaded value.
          this.params[2] = this.params[1] = ax;
          this.params[5] = 100;
          this.params[6] = this.params[5];
          this.params[12] = d[8];
          this.params[16] = 1;
          this.height = 12800;
          this.state = 0;

        break;

        case 1:

          this.params = new int[9];
          animId = this.params[0] = d[4];
          this.flags2 = d[5];
          this.layer = d[6];
          this.params[1] = d[7];
          this.anchorX = d[8];
          this.params[2] = d[9];
          this.params[3] = d[10];
          this.params[4] = d[11];
          // Copied before the d[10] == 3 check below, so params[5] keeps the loaded d[11] even
          // when params[4] is overwritten with 50.
          this.params[5] = this.params[4];
          this.params[6] = 100;
          // Script sequence for this actor's group, looked up once at load.
          this.params[8] = ScriptRunner.findSequenceByKey(this.groupId);

          setNpcState(0);

          // d[10] is the same value stored in params[3].
          if(d[10] == 3) {
            this.heightOffset = -60;
            this.params[4] = 50;
          }

        break;

        case 2:

          this.params = new int[23];
          // This kind reads d[0], d[2] and d[3] raw into params and never sets animId or spriteId.
          // Its sprite therefore comes from flagIdsA with animation 0.
          this.params[0] = d[0];
          this.params[1] = d[2];
          this.params[2] = d[3];
          this.params[3] = d[4] << 8;
          this.params[4] = d[5] << 8;
          this.params[7] = 178;
          this.params[14] = d[8];
          this.params[19] = d[9];
          this.params[20] = d[10];
          this.height = d[6];
          this.layer = d[7];
          // OR keeps any bits already in flags2 instead of replacing them.
          this.flags2 |= 0x10008;
          this.state = 0;

        break;

        case 4:

          this.params = new int[3];
          this.params[0] = d[4];
          animId = this.params[1] = d[5];
          this.flags2 = d[6];
          this.layer = d[7];
          this.params[2] = d[8];

          // params[0] must be a valid index into flagIdsB. An index outside it throws here, and
          // the try below does not catch it.
          spriteId = GameScene.flagIdsB[this.params[0]];
          switch(spriteId) {
            case 3:
              switch(animId) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                  animType = 1;
                break;
              }
            break;
          }

        break;

        case 23:

          this.params = new int[6];
          animId = this.params[0] = d[4];
          this.params[1] = d[5];
          this.params[2] = d[6];
          this.params[3] = d[7];
          this.params[4] = 1;
          this.params[5] = 1;

        break;

        case 5:

          this.params = new int[3];
          animId = this.params[0] = d[4];
          this.flags2 = d[5];
          this.layer = d[6];

          randomizeDelay();

        break;

        case 7:

          this.params = new int[26];
          animId = this.params[1] = d[5];
          spriteId = this.params[0] = d[4];
          this.params[3] = -1;
          for(int i = 0; i < 15; i++) {
            this.params[i + 10] = 0;
          }
          this.layer = 100;
          this.flags2 = 12;
          animType = 1;

        break;

        case 10:

          this.params = new int[14];
          this.params[0] = d[5];
          this.params[1] = d[6];
          this.params[2] = d[7];
          this.params[4] = d[8];
          this.params[5] = d[9];
          this.params[7] = d[10];
          this.params[10] = d[11];
          // Scaled by 1000, e.g. 3 becomes 3000.
          this.params[11] = d[12] * 1000;
          this.params[12] = 0;
          this.params[13] = d[13];
          this.flags2 = d[4];
          // Any params[5] other than 0 or 1 leaves state as it was.
          if(this.params[5] == 0) {
            this.state = 0;
          } else if(this.params[5] == 1) {
            this.state = 3;
          }
          this.layer = 100;
          spriteId = 4;

        break;

        case 15:

          this.params = new int[14];
          animId = this.params[0] = d[4];
          this.params[1] = d[7];
          this.params[13] = d[8];
          this.params[2] = 240;
          // ObjectTable.entries holds 6 ints per entry, so entry 2 supplies slots 12 and 13. When
          // no entry is found, both slots are set to -1.
          int entryIndex = findEntryIndex(animId);
          if(entryIndex >= 0) {
            this.params[11] = ObjectTable.entries[entryIndex * 6 + 0];
            this.params[12] = ObjectTable.entries[entryIndex * 6 + 1];
          } else {
            this.params[11] = -1;
            this.params[12] = -1;
          }
          this.flags2 = d[5];
          this.layer = d[6];
          this.state = 0;

        break;

        case 22:

          this.params = new int[22];
          this.params[0] = ScriptRunner.findSequenceByKey(this.groupId);
          animId = d[4];
          this.flags2 = d[5];
          this.layer = d[6];
          this.params[2] = this.params[3] = d[7];
          this.params[4] = d[8];
          this.params[6] = d[9];
          this.params[9] = d[10];
          this.params[10] = d[11];
          this.params[11] = d[12];

          this.params[5] = 1;

        break;

        case 32:

          this.params = new int[8];
          animId = this.params[0] = d[4];
          this.flags2 = d[5];
          this.layer = d[6];
          this.params[5] = d[11];
          this.params[6] = d[12];
          this.params[7] = d[13];
          this.params[1] = d[7];
          this.params[2] = d[8];
          this.params[3] = d[9];
          this.params[4] = d[10];

        break;

        case 25:

          this.params = new int[3];
          // A chained assignment: params[0] and flags2 both get d[5].
          this.params[0] =
          this.flags2 = d[5];
          this.params[1] = d[7];
          this.layer = 100;

        break;

        case 27:

          this.params = new int[22];
          this.params[0] = ScriptRunner.findSequenceByKey(this.groupId);
          animId = d[4];
          this.anchorX = d[5];
          this.flags2 = d[6];
          this.layer = d[7];
          this.params[1] = d[8];
          this.params[2] = this.params[1];
          this.params[3] = d[9];
          this.params[5] = 1;
          this.params[6] = d[10];
          this.params[7] = d[11];
          this.params[8] = d[12];
          this.params[9] = d[13];
          this.params[10] = d[14];
          this.params[12] = d[15];
          this.params[17] = d[16];

          // Attached actors always use 5. Otherwise the record's d[17] is used.
          if(isAttached()) {
            this.params[14] = 5;
          } else {
            this.params[14] = d[17];
          }

          setLetterTreeState(0);

        break;

        case 30:

          this.params = new int[36];
          this.params[0] = ScriptRunner.findSequenceByKey(this.groupId);
          animId = d[4];
          this.flags2 = d[5];
          this.layer = d[6];
          this.params[1] = d[7];
          this.params[2] = this.params[1];
          this.params[3] = d[8];
          this.params[4] = d[9];
          this.params[6] = 1;
          this.params[7] = d[10];
          this.params[8] = d[11];
          this.params[9] = d[12];
          this.params[10] = d[13];
          this.params[21] = d[14];
          this.anchorX = d[15];
          this.params[24] = d[16];
          this.params[25] = d[17];
          this.params[26] = d[18];
          this.params[12] = d[19];
          this.params[30] = d[20];

          initRopeSegments(this.params[10]);
          setRopeState(0);

        break;

        case 26:

          this.params = new int[19];
          this.params[0] = ScriptRunner.findSequenceByKey(this.groupId);
          animId = d[4];
          this.flags2 = d[5];
          this.layer = d[6];
          this.params[1] = d[7];
          this.params[2] = this.params[1];
          this.params[3] = d[8];
          this.params[4] = d[9];
          this.params[5] = d[10];
          this.params[6] = d[11];
          this.params[9] = d[12];
          this.params[8] = d[13];
          this.params[18] = d[14];

          setChuckstoneState(0);

        break;

        case 34:

          this.params = new int[3];
          animId = this.params[0] = d[4];
          this.flags2 = d[5];
          this.layer = d[6];

          GameScene.sprT = this;

        break;

        case 29:
        break;

        case 28:

          this.params = new int[6];
          animId = this.params[0] = d[4];
          this.flags2 = d[5];
          this.layer = d[6];

          // Bit 0x20 in the loaded flags also turns on bit 0x10.
          if((flags2 & 0x20) != 0) {
            this.flags2 |= 0x10;
          }

          this.params[1] = d[7];
          this.params[2] = d[8];
          this.params[3] = d[9];
          this.params[4] = d[10];
          this.params[5] = d[11];

          // Modes 2 and 3 start in state 2; every other mode starts in state 0.
          if(this.params[1] == 2 || this.params[1] == 3) {
            this.state = 2;
          } else {
            this.state = 0;
          }

        break;

        case 35:

          this.params = new int[9];
          animId = d[4];
          this.flags2 = d[5];
          this.layer = d[6];
          this.params[0] = d[7];
          this.anchorX = d[8];

        break;

        case 33:

          animId = d[4];
          this.anchorX = d[5];
          this.flags2 = d[6];
          this.layer = d[7];

          this.params = new int[7];
          this.params[0] = d[8];
          this.params[1] = d[9];
          // params[1] must be a valid index into flagIdsD. It picks the sprite instead of the
          // per-kind table.
          spriteId = GameScene.flagIdsD[this.params[1]];
          this.params[2] = d[10];
          this.params[3] = 0;
          this.params[4] = d[11];

          this.state = 0;

          // Registered as the key only in key mode and only while it has not been collected, so a
          // collected key is not picked up again on reload.
          if(GameScene.isKeyMode() && !isCollected()) {
            GameScene.keySprite = this;
          }
        break;

        case 31:

          this.params = new int[28];
          this.params[0] = ScriptRunner.findSequenceByKey(this.groupId);
          animId = d[4];
          this.flags2 = d[5];
          this.layer = d[6];
          this.params[1] = d[7];
          this.params[2] = this.params[1];
          this.params[3] = d[8];
          this.params[5] = 1;
          this.params[6] = d[9];
          this.params[7] = d[10];
          this.params[8] = d[11];
          this.params[9] = d[12];
          this.params[10] = d[13];
          this.params[12] = d[14];
          this.anchorX = d[15];
          this.params[17] = d[16];
          this.params[14] = d[17];
          this.params[21] = d[18];
          this.params[23] = d[19];

          initBobombFuse(this.params[9]);
          setBobombState(0);

        break;

        case 36:

          this.params = new int[11];
          animId = d[4];
          this.flags2 = d[5];
          this.layer = d[6];
          this.params[0] = d[7];
          this.params[1] = d[8];
          this.params[2] = d[9];
          this.params[3] = d[10];
          this.params[4] = d[11];
          this.params[5] = d[12];
          this.params[6] = d[13];
          this.params[7] = d[14];

          this.params[8] = 0;
          this.params[10] = 100;

        break;

        case 20:

          this.params = new int[15];
          animId =
            this.params[1] = d[5];
          this.params[0] = d[14];
          this.params[2] = d[6];
          this.params[3] = d[15];

          this.layer = d[7];
          this.flags2 = d[4];
          this.params[4] = d[8];
          this.params[5] = d[9];
          this.params[6] = d[10];
          this.params[7] = d[11];
          this.params[8] = d[12];
          this.params[9] = d[13];
          this.params[10] = d[16];

        break;

        case 19:

          this.params = new int[6];
          animId = this.params[1] = d[5];
          this.params[4] = d[8];
          // Values below the table length are mapped through flagIdsC. Larger values are used
          // directly as the sprite id.
          if(d[4] < GameScene.flagIdsC.length) {
            spriteId =
              this.params[0] = GameScene.flagIdsC[d[4]];
          } else {
            spriteId =
              this.params[0] = d[4];
          }

          this.flags2 = d[6];
          this.layer = d[7];

          // Loading sprite 24 also resets the scene camera's Y.
          if(spriteId == 24) {
            this.state = 0;
            GameScene.cameraY = 0;
          }

        break;

        case 39:

          this.params = new int[5];
          animId = d[4];
          this.flags2 = d[6];
          this.layer = d[7];
          this.params[0] = d[5];
          this.params[1] = d[8];
          this.params[2] = d[9];
          this.params[3] = d[10];
          this.params[4] = d[11];

        break;

        case 37:

          this.params = new int[1];
          animId = d[4];
          this.flags2 = d[5];
          this.layer = d[6];
          this.params[0] = d[7];

        break;

        case 103:

          this.params = new int[4];
          this.params[0] = d[5];
          this.params[1] = d[6];
          this.params[3] = d[8];
          this.params[2] = d[7];
          this.flags2 = d[4];

          // Integer math: 45 * 480 / 100 = 216 and 45 * 320 / 100 = 144. Either size at or above
          // its bound sets flag bit 4.
          int BOUND = (45 * 480 / 100);
          int BOUNDY = (45 * 320 / 100);
            if (this.params[2] >= BOUND || this.params[3] >= BOUNDY) {
              this.flags2 |= 4;
            }

        break;

        case 38:

          this.params = new int[13];
          animId = d[4];
          this.flags2 = d[5];
          this.layer = d[6];
          this.params[3] = d[9];
          this.params[9] = d[8];
          this.params[1] = d[7];
          this.params[0] = d[10];
          this.params[4] = d[11];
          this.params[5] = d[12];
          this.params[6] = d[13];
          this.params[7] = d[14];
          this.params[8] = d[15];

        break;

        case 101:

          this.params = new int[2];
          this.params[0] = d[4];
          this.params[1] = d[6];
          this.flags2 = d[5];

        break;

        case 100:

          this.flags2 = d[6];
          this.params = new int[9];
          this.params[0] = d[7];
          this.params[1] = d[4];
          this.params[2] = d[5];
          this.params[3] = d[8];
          this.params[4] = d[9];
          this.params[5] = d[10];
          this.params[6] = d[11];
          this.params[7] = d[12];
          this.params[8] = d[13];

        break;

        case 102:

          // This kind creates no params and no sprite. It only adds a PathNode to the shared
          // table.
          PathNode p = new PathNode(this.posX, this.posY);

          p.id          = this.groupId;
          p.type        = d[4];
          p.targetX     = d[5];
          p.cellIndex   = d[6];
          p.maxHealth   = d[7];
          p.resetHealth();

          // The table holds 1000 nodes. A further one throws ArrayIndexOutOfBoundsException, which
          // the try below does not cover.
          entities[ entityCount++ ] = p;

        break;

        case 104:

          this.params = new int[15];
          this.params[0] =  d[4];
          this.params[1] =  d[5];
          this.params[2] =  d[7];
          this.params[3] =  d[8];
          this.params[5] =  d[9];
          this.params[6] =  d[10];
          this.params[7] =
            this.params[8] =  d[11];
          this.params[9] =  d[12];
          this.params[10] = d[13];
          this.params[13] = d[14];
          this.params[14] = d[15];
          this.flags2 = d[6];
        break;

        case 106:
          this.params = new int[1];
          this.params[0] = d[4];
          this.flags2 = d[5];
        break;

        case 105:

          this.params = new int[3];
          this.params[0] = d[4];
          this.params[1] = d[5];
          this.flags2 = d[6];
          this.params[2] = d[7];

        break;

        case 107:

          this.params = new int[5];
          this.params[0] = d[4];
          this.params[1] = d[6];
          this.params[2] = d[7];
          this.params[3] = d[8];
          this.params[4] = d[9];
          this.flags2 = d[5];
        break;

        case 108:

          this.params = new int[6];
          this.layer = d[4];
          this.flags2 = d[5];
          this.params[0] = d[6];
          this.params[1] = d[7];
          // Halved with a shift, e.g. 9 becomes 4.
          this.params[3] = d[8] >> 1;
          this.params[4] = d[9] >> 1;
          this.params[2] = d[11];
          this.params[5] = d[10];
          // Built from screenX and screenY as they are at this point. It always uses model 3 and
          // animation 62.
          effectSprite = new Sprite(GameScene.modelPool[3], this.screenX, this.screenY);
          effectSprite.setAnimation(62, 1);
          if(this.shouldRepeatEffect()) {
            effectSprite.flags |= 1;
          }
        break;

        case 109:
          this.params = new int[10];

          this.flags2 = d[4];
          this.params[0] = d[5];
          this.params[1] = d[6];
          this.params[2] = d[7];
          this.params[3] = d[8];
          this.params[4] = d[9];
          this.params[5] = d[10];
          this.params[6] = d[11];
          this.params[7] = d[12];
          this.params[8] = d[13];
          this.params[9] = d[14];
        break;

        case 200:
        case 201:
        case 202:
        case 203:
          this.layer = d[4];
          // OR keeps existing bits and adds 0x28.
          this.flags2 |= 0x28;
        break;

        case 13:
          this.params = new int[4];
          this.params[0] = d[4];
          animId =
            this.params[1] = d[5];
          this.flags2 = d[6];
          this.flags2 |= 0x10000;
          this.layer = d[7];
          this.params[2] = d[8];
          this.params[3] = d[2];

          spriteId = GameScene.flagIdsB[this.params[0]];
        break;

        default:
          // Unknown kinds are marked -1, so the sprite step below skips them.
          this.kind = -1;
        break;
      }

      try {
        // Only kinds 0..99 that isType2 rejects get a sprite. Kinds of 100 and above never set
        // anim here.
        if(this.kind >= 0 && this.kind < 100 && !isType2(this.kind)) {

          // -1 means no branch chose a sprite, so the per-kind table decides.
          if(spriteId < 0) {
            spriteId = GameScene.flagIdsA[this.kind];
          }
          // A negative table entry means the actor has no sprite, and anim stays null.
          if(spriteId >= 0) {
            this.anim = new Sprite(GameScene.modelPool[spriteId], this.screenX, this.screenY);
            this.setAnimation(animId, animType);

            // Facing is set in both cases, so the sprite never keeps a default orientation.
            if(this.facingLeft()) {
              this.setFacing(true);
            } else {
              this.setFacing(false);
            }
          }
        }
      } catch(Exception e) {
        MathUtil.log("SpriteID : " + spriteId);
        MathUtil.log("m_type : " + this.kind);
        MathUtil.log("AnimID : " + animId);
      }
    }
}
