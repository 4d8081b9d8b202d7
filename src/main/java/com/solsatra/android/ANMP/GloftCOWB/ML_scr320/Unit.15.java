package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

class Unit {
    int state;
    int type;
    int posX;
    int posY;
    Unit attachedTo;
    int[] cellCache;
    int flags;
    int[] attrs;
    int[] bounds3;
    int layer;
    TileLayer sprite;
    int[] bounds2 = new int[4];
    int[] areaRect = new int[4];
    
    final void drawBar(Graphics g) {
        // Bar is skipped for inactive units, mode-2 units, a zero value, or units 640 or more away
        // from gameCore.
        if (!isActive() || isMode2() || this.attrs[2] == 0
                || GameScreen.distanceBetweenSprites(this, GameScreen.gameCore) >= 640) {
            return;
        }
        int val = this.attrs[2];
        int maxVal = this.attrs[3];
        int barColor = 0x26E600;
        g.setColor(0x501F1F);
        MathUtil.drawOutline(g, 80, 230, 161, 6);
        g.setColor(0xFFFFFF);
        MathUtil.fillBar(g, 81, 230, 160, 5);
        // Thresholds split maxVal into thirds: with maxVal 90, val 61..90 stays green, 31..60 is
        // orange, 0..30 is red. A maxVal of zero divides by zero in the fill width below.
        if (val > maxVal / 3 && val <= maxVal * 2 / 3)
            barColor = 0xFA6E00;
        else if (val <= maxVal / 3)
            barColor = 0xFF0606;
        g.setColor(barColor);
        // Fill width scales val onto the 160-pixel track, e.g. val 45 of maxVal 90 gives 80
        // pixels; val above maxVal overdraws past the outline.
        MathUtil.fillBar(g, 81, 230, (val * 160) / maxVal, 5);
    }

    public final int directionTo(Unit other) {
        boolean srcInvalid, targetInvalid;
        int inval;
        int src_x, src_y, tgt_x, tgt_y;
        // Box refresh must run before the zero-rect checks, since both checks and the centre maths
        // read the freshly computed boxes.
        this.updateBoxes(2);
        other.updateBoxes(0);
        srcInvalid = GameScreen.isZeroRect(this.bounds3);
        targetInvalid = GameScreen.isZeroRect(other.areaRect);
        
        // High bits tell the caller which box was empty
        inval = 0x0;
        if (srcInvalid) inval |= 0x80000000;
        if (targetInvalid) inval |= 0x40000000;
        
        if (srcInvalid || targetInvalid) {
            src_x = this.posX;
            src_y = this.posY;
            tgt_x = other.posX;
            tgt_y = other.posY;
        } else {
            src_x = this.bounds3[0];
            src_y = this.bounds3[1];
            // Target point is the centre of the other unit's area box, e.g. x from 100 to 300
            // gives 200.
            tgt_x = ((other.areaRect[0] + other.areaRect[2]) >> 1);
            tgt_y = ((other.areaRect[1] + other.areaRect[3]) >> 1);
        }
        // Caller can mask off the top two bits to recover the plain direction value and test them
        // to see that raw positions were used.
        return inval | MathUtil.directionMask(tgt_x - src_x, tgt_y - src_y);
    }

    final void setActiveFlag(boolean active) {
        if (active) {
            this.flags |= 1;
            this.sprite.flags |= 1;
        } else {
            // Mask clears only bit 0 on both this unit and its sprite, leaving the other flag bits
            // untouched; the two must stay in step.
            this.flags &= 0xFFFFFFFE;
            this.sprite.flags &= 0xFFFFFFFE;
        }
    }

    public final void setAuxFlag(boolean val) {
        int v = val ? 1 : 0;
        // Unlisted types ignore the flag, so the attrs slot written depends on the unit type.
        switch (type) {
            case 0:
                this.attrs[16] = v;
                break;
            case 22:
            case 27:
            case 31:
                this.attrs[5] = v;
                break;
            case 30:
                this.attrs[6] = v;
                break;
        }
    }

    final boolean isFacingAway(Unit other) {
        if (other == null) return false;
        boolean isMe = (this.flags & 1) != 0;
        // Result is true when bit 0 matches whether this unit lies to the right of the other;
        // equal x counts as not to the right.
        boolean isOther = (this.posX - other.posX) > 0;
        return (isMe && isOther) || (!isMe && !isOther);
    }

    final void moveBy(int dx, int dy, int bx, int by) {
        if (GameScreen.saveLoaded) {
            // After a save load, deltas are divided by saveVersion before and after adding the
            // bias; integer division truncates, so small moves can become zero. A saveVersion of
            // zero would throw.
            dx = dx / GameScreen.saveVersion + bx;
            dy = dy / GameScreen.saveVersion + by;
            this.posX += dx / GameScreen.saveVersion;
            this.posY += dy / GameScreen.saveVersion;
        } else {
            this.posX += dx + bx;
            this.posY += dy + by;
        }
    }

    public final void refreshCell(boolean val) {
        this.updateBoxes(1);
        // Positions carry 8 fractional bits; shifting by 8 then dividing by 20 gives the cell,
        // e.g. posX 10240 gives pixel 40, cell 2.
        updateCellCache((this.posX >> 8) / 20, (this.posY >> 8) / 20, 0, 0);
    }

    /**
     * Array holds 17 entries: 4..7 box corners, 0..3 box edges on the cell row or column, 8 the
     * centre cell, and 9..16 its neighbours above, below and to the sides.
     */
    public final void updateCellCache(int cell_x, int cell_y, int offx, int offy) {
        if (this.cellCache == null) {
            this.cellCache = new int[17];
        }
        
        int px1 = this.bounds2[1] >> 8;
        int py1 = this.bounds2[3] >> 8;
        int px2 = this.bounds2[0] >> 8;
        int py2 = this.bounds2[2] >> 8;

        // offx and offy shift every corner cell, letting callers probe a neighbouring position
        // without moving the unit.
        int cy1 = py1 / 20 + offy;
        int cy2 = px1 / 20 + offy;
        int cx1 = px2 / 20 + offx;
        int cx2 = py2 / 20 + offx;

        this.cellCache[4] = GameScreen.getTileValue(cx1, cy2);
        this.setCellEntry(4, px2, px1);
        this.cellCache[5] = GameScreen.getTileValue(cx2, cy2);
        this.setCellEntry(5, py2, px1);
        this.cellCache[6] = GameScreen.getTileValue(cx1, cy1);
        this.setCellEntry(6, px2, py1);
        this.cellCache[7] = GameScreen.getTileValue(cx2, cy1);
        this.setCellEntry(7, py2, py1);

        this.cellCache[1] = GameScreen.getTileValue(cell_x, cy2);
        this.cellCache[3] = GameScreen.getTileValue(cell_x, cy1);
        this.cellCache[0] = GameScreen.getTileValue(cx1, cell_y);
        this.cellCache[2] = GameScreen.getTileValue(cx2, cell_y);

        this.cellCache[8] = GameScreen.getTileValue(cell_x, cell_y);
        this.cellCache[12] = GameScreen.getTileValue(cell_x - 1, cell_y);
        this.cellCache[13] = GameScreen.getTileValue(cell_x + 1, cell_y);
        
        this.cellCache[9] = GameScreen.getTileValue(cell_x, cell_y - 1);
        this.cellCache[10] = GameScreen.getTileValue(cx1, cell_y - 1);
        this.cellCache[11] = GameScreen.getTileValue(cx2, cell_y - 1);

        this.cellCache[14] = GameScreen.getTileValue(cell_x, cell_y + 1);
        this.cellCache[15] = GameScreen.getTileValue(cx1, cell_y + 1);
        this.cellCache[16] = GameScreen.getTileValue(cx2, cell_y + 1);
    }

    public final boolean canTarget(Unit other) {
        // Only units in state 3 can target anything.
        if (this.state != 3) return false;
        
        if (other == GameScreen.gameCore) {
            boolean invis = GameScreen.gameCore.isHidden();
            // attrs[4] picks the rule: 0 needs gameCore visible, 1 needs it hidden, 2 needs it
            // visible and checks the tighter bounds2 box.
            if (this.attrs[4] == 0 && !invis) {
                return GameScreen.intersects(this, GameScreen.gameCore.areaRect);
            }
            if (this.attrs[4] == 1 && invis) {
                return GameScreen.intersects(this, GameScreen.gameCore.areaRect);
            }
            if (this.attrs[4] == 2 && !invis) {
                return GameScreen.intersects(this, GameScreen.gameCore.bounds2);
            }
        } else if (other.type == 30 || other.type == 31 || 
                   other.type == 26 || other.type == 27) {
            return GameScreen.intersects(this, other.areaRect);
        }
        return false;
    }

    public final boolean boundsEqual(Unit other) {
        // Both boxes are refreshed first so the containment test compares current positions.
        other.updateBoxes(1);
        this.updateBoxes(1);
        return GameScreen.fitsWithin(other.bounds2, this.bounds2);
    }

    public final void spawnProjectile(int cmdType, int range, int maxheight) {
        GameScreen.playSound(42);
        Unit cmd = GameScreen.createCommand(this.posX, this.posY, 3, cmdType);
        
        if (cmdType == 36)
            cmd.layer = 10;
        else
            cmd.layer = this.layer;

        int src_x = this.bounds3[0];
        int src_y = this.bounds3[1];

        // Target x is the midpoint between the source x and range, e.g. 1000 and 3000 give 2000.
        int targ_x = (src_x + range) >> 1;
        int targ_y = src_y <= maxheight ? src_y : maxheight;

        // For these types positions are stored as tile coordinates and the layer depends on
        // whether this unit is below gameCore.
        if (cmdType == 59 || cmdType == 43 || cmdType == 61) {
            if (this.posY > GameScreen.gameCore.posY)
                cmd.layer = 19;
            else
                cmd.layer = 21;
            
            cmd.attrs[2] = 0;
            cmd.attrs[4] = GameScreen.toTileX(src_x);
            cmd.attrs[5] = GameScreen.toTileY(src_y);
            cmd.attrs[6] = GameScreen.toTileX(targ_x);
            // Target y is raised by 50 whole units in the 8-bit fixed-point scale before
            // conversion.
            cmd.attrs[7] = GameScreen.toTileY(targ_y - 50 * 256);
            cmd.attrs[8] = GameScreen.toTileX(range);
            cmd.attrs[9] = GameScreen.toTileY((maxheight));
        } else {
            cmd.attrs[2] = 0;
            cmd.attrs[4] = src_x;
            cmd.attrs[5] = src_y;
            cmd.attrs[6] = targ_x;
            cmd.attrs[7] = targ_y - 50 * 256;
            cmd.attrs[8] = range;
            cmd.attrs[9] = (maxheight);
        }
    }

    final boolean ensureAttached(int index, int posX, int posY) {
        if (index < 0) return false;
        // First call creates the attached unit; later calls only reposition it and reset its
        // pending action.
        if (this.attachedTo == null) {
            short[] data = new short[15];
            data[0] = 9;
            data[1] = -1;
            // Positions are cast to short, so values outside the 16-bit range wrap.
            data[2] = (short) posX;
            data[3] = (short) posY;
            data[4] = (short) index;
            data[5] = 0;
            data[6] = 100;
            data[7] = 50;
            data[8] = 50;
            data[9] = 0;
            data[10] = 0;
            data[11] = 0;
            data[12] = 0;
            data[13] = 0;
            data[14] = 0;
            Unit proj = createUnit(9, data);
            if (proj != null) {
                this.attachedTo = proj;
                this.attachedTo.attrs[7] = 3;
                return true;
            }
            return false;
        } else if (this.attachedTo != null) {
            this.attachedTo.setPendingAction(index, -1);
            this.attachedTo.posX = posX;
            this.attachedTo.posY = posY;
            return true;
        }
        return false;
    }

}
