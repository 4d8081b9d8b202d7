package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

class Unit
{
	// Positional
	int                     posX;
	int                     posY;
    // Attached neighbor/leader
	Unit                    downNeighbor;
	private Unit            target;
	int                     speedX;
	int                     speedY;
	int                     screenX;
	int                     screenY;
    // Bounding boxes
	int[]                   bounds2 = new int[4];
	int[]                   bounds3;
	int[]                   areaRect = new int[4];
    private static int[]    altPos;
	// State management
	int                     state;
	int                     prevState;
	int                     type;
	int                     lastCmd = -1;
	int[]                   attrs;
	int[]                   bounds;
    int                     layer;
	TileLayer               sprite;
	TileLayer               carriedSprite;
    ScriptRunner            effect2;

    private void updateEffects()
    {
        if(state == 4)
        {
            updateBoxes(2);
            if(!GameScreen.isZeroRect(bounds3) && GameScreen.intersects(bounds3, target.areaRect))
            {
                strikeUnit(target, 25, 13, 20);
            }
        }
        else if(state == 13)
        {
            updateBoxes(2);
            updateBoxes(3);
            if(!GameScreen.isZeroRect(bounds3))
            {
                int animIndex = getPathDirection(0);
                if(isCollidable())
                    animIndex = AngleConstants.ANGLE_180 - animIndex;
                GameScreen.spawnEnemy(30, animIndex, bounds3[0], bounds3[1], layer, posX, posY, false, 0);
            }
            if(!GameScreen.isZeroRect(altPos))
            {
                int animIndex = getPathDirection(1);
                // The spawn angle is mirrored in the same way as for the first spawn point.
                if(isCollidable())
                    animIndex = AngleConstants.ANGLE_180 - animIndex;
                GameScreen.spawnEnemy(30, animIndex, altPos[0], altPos[1], layer, posX, posY, false, 0);
            }
        }
        else if(state == 27)
        {
            if(GameScreen.gameCore.canBeHit())
                strikeUnit(target, 50, 13, 20);
        }
        else if(state == 32)
        {
            if(clampCell() == 7)
            {
                // Three bubbles are stacked vertically, one converted 40-unit offset apart,
                // centred on posY.
                int offset = MathUtil.fixedToInt(40);
                int bx = posX;
                GameScreen.createBubble(bx, posY - offset, 33, isSolid());
                GameScreen.createBubble(bx, posY, 33, isSolid());
                GameScreen.createBubble(bx, posY + offset, 33, isSolid());
            }
        }
        else if(state == 33)
        {
            // The core is repositioned in place only while it is in state 44, and only on the
            // frame where clampCell() returns 4.
            if(GameScreen.gameCore.state == 44 && clampCell() == 4)
                GameScreen.gameCore.reposition(GameScreen.gameCore.posX, GameScreen.gameCore.posY, GameScreen.gameCore.velocityX, GameScreen.gameCore.velocityY);
        }
        else if(state == 25)
        {
            if(clampCell() == 4)
            {
                GameScreen.playSound(29);
				for(int i = 0; i < 4; i++) {
                    Unit newUnit = spawnUnit(109, 26, -1, posX, posY, 0, 20);
                    newUnit.setCommand(109, 1);
					newUnit.setScale(0x10000);
					// Each of the four spawned units re-rolls a random screen position, 20..300 by
					// 20..220, until the loop test on computeCell()'s result passes. The first
					// test always uses the seed value 2.
					for(int retryCount = 2; isNotFlagged(retryCount); retryCount = newUnit.computeCell()) {
						newUnit.screenX = GameScreen.randomRange(20, 300);
						newUnit.screenY = GameScreen.randomRange(20, 220);
						newUnit.restoreCell();
					}
				}
            }
        }
    }

    private int getMoveRange()
    {
        // Mode 1 moves with range 768, every other mode with 1280.
        return isMode1() ? 768 : 1280;
    }

    private void updateAi()
	{
        if(isIdle() || tickEffect() || isSelectedTarget())
            return;
        // While attrs[1] is still 0 after leaving state 0, the unit waits for route 4 to match and
        // runs no other AI that frame.
        if(attrs[1] == 0 && state != 0)
		{
            if(hasRouteMatch(4))
                attrs[1] = 1;
            return;
        }
        // The target is reset to the core every frame, after the early-return checks above.
        target = GameScreen.gameCore;
        // This pre-empts the current state and enters 18 when the attack check returns 1 and
        // attrs[2] is not positive.
        if(isCollidable2() && performAttack() == 1 && attrs[2] <= 0)
            enterState(18);
        switch(state)
        {
        case 0:
            if(attrs[6] > 0)
			{
				effect2 = new ScriptRunner();
				effect2.start(ScriptRunner.findScriptIndex(attrs[6]));
				effect2.begin();
			}
            if(attrs[2] > 0)
			{
                GameScreen.clearTexts();
                GameScreen.triggerAction(7, 1);
            }
            // attrs[21] is set to 32 so that mode 1 can choose an action on its first tick in
            // state 1.
            attrs[21] = 32;
            setScale(4);
            enterState(1);
            break;

        case 1:
            updateBoxes(0);
            if(!GameScreen.fitsWithin(areaRect, GameScreen.viewRect))
			{
				enterState(3);
				break;
            }
            int nextStep = GameScreen.randomRange(0, 100);
			if(isMode1())
			{
                // attrs[21] is a cooldown. Mode 1 picks a new action only once it reaches 32, and
                // the end states reset it to 0.
                ++attrs[21];
                if(attrs[21] < 32)
					break;
                if(GameScreen.gameCore.state == 44)
				{
                    enterState(33);
					break;
                }
                // A roll of 0..100 splits into four bands. Each band avoids repeating the action
                // tied to the previous state.
                if(nextStep <= 25)
				{
                    if(prevState == 23 || prevState == 24 || prevState == 30)
                        enterState(31);
					else
						enterState(19);
                }
				else if(nextStep > 25 && nextStep <= 50)
				{
                    if(prevState == 28)
                        enterState(25);
					else
						enterState(31);
                }
				else if(nextStep > 50 && nextStep <= 75)
				{
                    if(prevState == 32)
                        enterState(19);
					else
						enterState(32);
                }
				else
				{
                    if(prevState == 25)
                        enterState(32);
					else
						enterState(25);
                }
				break;
            }
            // Non-mode-1 units use three bands of the same 0..100 roll.
            if(nextStep <= 33)
			{
                if(prevState == 14)
                    enterState(4);
				else
					enterState(2);
            }
			else if(nextStep > 33 && nextStep <= 66)
			{
                if(prevState == 7)
                    enterState(8);
				else if(prevState == 11)
                    enterState(2);
				else
					enterState(4);
            }
			else
			{
                if(prevState == 11)
                    enterState(2);
				else
					enterState(8);
            }
            break;

        case 2:
            turnToward(target.posX, target.posY);
            updateBoxes(0);
            if(!GameScreen.fitsWithin(areaRect, GameScreen.viewRect))
			{
                enterState(3);
                break;
            }
            moveToward(target.posX, target.posY, getMoveRange());
            // When within 100 of the target, mode 1 returns to picking an action, and other modes
            // begin the state 12 sequence.
            if(GameScreen.distanceBetweenSprites(this, target) <= 100)
			{
                if(isMode1())
                    enterState(1);
				else
					enterState(12);
            }
            break;

        case 3:
            turnToward(target.posX, target.posY);
            updateBoxes(0);
            if(!GameScreen.fitsWithin(areaRect, GameScreen.viewRect))
			{
                int destX = target.posX;
                int destY = target.posY;
				final int scrollLimit = 160;
				// The unit stops 40 units short of the target, on the side facing screen centre.
				// The limit of 160 is half of the 320-wide random range used elsewhere.
				if(target.screenX > scrollLimit)
					destX -= MathUtil.fixedToInt(40);
                else
					destX += MathUtil.fixedToInt(40);
                moveToward(destX, destY, getMoveRange());
            }
			else
			{
                enterState(prevState);
                break;
            }
            break;

        case 4:
            prepareMove();
            updateEffects();
            if(speedX == 0)
			{
				// Speed is set only when unset, so direction is fixed at 0xa00 toward the target
				// for the whole dash.
				speedX = posX < target.posX ? 0xa00 : -0xa00;
                setFacing(speedX < 0);
            }
            applyMotion();
            updateBoxes(1);
            attrs[12]++;
            // The dash ends after 16 ticks or once bounds2 leaves the view.
            if(attrs[12] >= 16 || !GameScreen.fitsWithin(bounds2, GameScreen.viewRect))
			{
                carriedSprite = null;
                fillHistory();
                resetAccum();
                enterState(5);
			}
            break;

        case 5:
            if(sprite.isDone())
                enterState(6);
            break;

        case 6:
            if(sprite.isDone())
                enterState(7);
            break;

        case 7:
            if(sprite.isDone())
                enterState(1);
            break;

        case 8:
            turnToward(target.posX, target.posY);
            if(sprite.isDone())
			{
                // The spawn x is taken from the side opposite the facing: 340 is just past the
                // right edge and -20 just past the left.
                int spawnOffset = isCollidable() ? 340 : -20;
                GameScreen.gameCore.saveCell();
                int gameY = GameScreen.gameCore.screenY;
                int worldX = GameScreen.toPixelX(spawnOffset);
                int worldY = GameScreen.toPixelY(gameY);
                short[] coilData = new short[21];
                coilData[0] = 31;
                coilData[1] = -1;
                coilData[2] = (short) MathUtil.intToFixed(worldX);
                coilData[3] = (short) MathUtil.intToFixed(worldY);
                coilData[4] = 0;
                coilData[5] = 0;
                coilData[6] = 20;
                coilData[7] = 150;
                coilData[8] = 100;
                coilData[9] = -1;
                coilData[10] = -1;
                coilData[11] = 0;
                coilData[12] = 0;
                coilData[13] = 0;
                coilData[14] = 5;
                // randomRange(0, 0) is assigned as is.
                coilData[15] = (short) GameScreen.randomRange(0, 0);
                coilData[16] = 1;
                coilData[17] = 16;
                coilData[18] = -1;
                Unit coil = createUnit(31, coilData);
                coil.attrs[18] = 1;
                int arcAngle = GameScreen.randomRange(0, 1);
                short[] sparkData = new short[21];
                sparkData[0] = 30;
                sparkData[1] = -1;
                sparkData[2] = (short) MathUtil.intToFixed(worldX);
                sparkData[3] = (short) MathUtil.intToFixed(worldY);
                sparkData[4] = 0;
                sparkData[5] = 0;
                sparkData[6] = 20;
                sparkData[7] = 150;
                sparkData[8] = 300;
                sparkData[9] = 100;
                sparkData[10] = -1;
                sparkData[11] = -1;
                sparkData[12] = 0;
                sparkData[13] = (short) arcAngle;
                sparkData[14] = 5;
                sparkData[15] = (short) GameScreen.randomRange(0, 1);
                sparkData[16] = 0;
                sparkData[17] = 1;
                sparkData[18] = 48;
                sparkData[19] = 32;
                sparkData[20] = -1;
                Unit spark = createUnit(30, sparkData);
                spark.attrs[27] = 1;
                enterState(9);
            }
            break;

        case 9:
            if(sprite.isDone())
                enterState(10);
            break;

        case 10:
        {
            // Wait until no spawned type 30/31 unit is still active
            boolean hasActive = false;
            for(int ui = 0; ui < GameScreen.spriteCount; ui++)
			{
                Unit other = GameScreen.particles[ui];
                if((other.type == 31 || other.type == 30) && !isDepleted(other))
				{
					hasActive = true;
                    break;
                }
            }
            if(!hasActive)
			{
				// This re-rolls screenX/screenY inside a 20..300 by 20..220 window until the loop
				// test on computeCell() passes, then restoreCell applies the position. The loop
				// has no attempt limit, so it runs until a roll is accepted.
				for(int retryCount = 2; isNotFlagged(retryCount); retryCount = computeCell())
				{
					screenX = GameScreen.randomRange(20, 300);
					screenY = GameScreen.randomRange(20, 220);
					restoreCell();
                }
				enterState(11);
            }
			break;
		}
        case 11:
			if(sprite.isDone())
                enterState(1);
            break;

        case 12:
            turnToward(target.posX, target.posY);
            if(sprite.isDone())
                enterState(13);
            break;

        case 13:
            turnToward(target.posX, target.posY);
            updateEffects();
            if(sprite.isDone())
                enterState(14);
            break;

        case 14:
            updateBoxes(0);
            if(!GameScreen.fitsWithin(areaRect, GameScreen.viewRect))
			{
                enterState(3);
                break;
            }
            turnToward(target.posX, target.posY);
            if(sprite.isDone())
			{
				// attrs[7] counts repeats of the 12–14 sequence. It runs twice before returning to
				// state 1, then resets.
				attrs[7]++;
                if(attrs[7] >= 2)
				{
					attrs[7] = 0;
                    enterState(1);
                }
				else
					enterState(12);
            }
            break;

        case 15:
            if(sprite.isDone())
                enterState(16);
            break;

        case 16:
            if(sprite.isDone())
                enterState(17);
            break;

        case 17:
            if(clampCell() == 3)
			{
                GameScreen.playSound(19);
                GameScreen.gameCore.setState(27);
            }
            if(sprite.isDone())
                enterState(34);
            break;

        case 18:
        case 36:
            if(isMode0())
			{
                int mode = attrs[9];
                if(transferTo(mode, true))
					attrs[9] = -1;
                setCurrentSlot(1);
                attrs[21] = 16;
                enterState(1);
				break;
            }
            if(isMode1())
			{
                if(transferTo(attrs[10], true))
                    attrs[10] = -1;
				setCurrentSlot(2);
                enterState(34);
                GameScreen.gameCore.setState(89);
                GameScreen.gameCore.setLocked(false);
                Actor.holdTimer = 0;
                GameScreen.resetCounters();
				break;
            }
            if(isMode2())
			{
                if(transferTo(attrs[11], true))
                    attrs[11] = -1;
				break;
            }
            break;

        case 19:
            if(sprite.isDone())
                enterState(20);
            break;

        case 20:
            prepareMove();
            if(speedX == 0)
			{
				// In this state speedX/speedY store the destination, captured once, not a
				// velocity. prepareMove is expected to zero speedX again before the next dash.
				speedX = target.posX;
				speedY = target.posY;
                setFacing(posX > target.posX);
            }
            if(moveToward(speedX, speedY, 0x1200))
			{
                enterState(21);
                carriedSprite = null;
                fillHistory();
                resetAccum();
			}
			break;

        case 21:
            updateBoxes(2);
            if(GameScreen.gameCore.canBeHit()
				&& !GameScreen.isZeroRect(bounds3)
				&& GameScreen.intersects(bounds3, target.areaRect))
			{
                saveCell();
				final int scrollLimit = 160;
                // Facing follows which half of the 160 limit the unit is on when the grab lands.
                setFacing(screenX > scrollLimit);
                GameScreen.gameCore.setState(86);
            }
			if(sprite.isDone())
			{
                // State 22 is entered only if the core actually took the grab state 86 before the
                // animation ended.
                if(GameScreen.gameCore.state == 86)
				{
                    enterState(22);
                }
				else
				{
                    enterState(24);
                }
            }
            break;

        case 22:
            if(GameScreen.gameCore.state == 87)
			{
				enterState(24);
			}
			else if(GameScreen.gameCore.state == 88)
				enterState(23);
            break;

        case 23:
            if(sprite.isDone())
			{
				enterState(1);
				attrs[21] = 0;
			}
            break;

        case 24:
            if(sprite.isDone())
			{
                // The path-follow state 30 runs only after a grab, reached through state 22.
                if(prevState == 22)
				{
                    enterState(30);
				}
				else
				{
                    enterState(1);
                    attrs[21] = 0;
                }
            }
            break;

        case 25:
        case 32:
        case 33:
            updateEffects();
            if(sprite.isDone())
			{
				enterState(1);
				attrs[21] = 0;
			}
            break;

        case 26:
            if(sprite.isDone())
			{
				enterState(27);
			}
            break;

        case 27:
            attrs[13]++;
            // For 14 ticks posX/posY follow an interpolated curve from attrs[14..19]. At tick 7
            // the parameter is unitScale/2. The sound plays on the last step.
            if(attrs[13] <= 14)
			{
                MathUtil.interpolate(attrs[14], attrs[15], attrs[16], attrs[17], attrs[18], attrs[19],
                    attrs[13] * MathUtil.unitScale / 14);
                posX = MathUtil.fixedToInt(MathUtil.curveX);
                posY = MathUtil.fixedToInt(MathUtil.curveY);
                if(attrs[13] == 14)
                    GameScreen.playSound(29);
            }
			else
			{
                GameScreen.scheduleEvent(5, 5, 13);
                updateEffects();
                if(sprite.isDone())
                    enterState(28);
            }
			break;

        case 28:
			if(sprite.isDone())
			{
				enterState(1);
				attrs[21] = 0;
			}
			break;

        case 29:
            if(sprite.isDone())
			{
				enterState(1);
			}
            break;

        case 30:
            followPath();
            if(sprite.isDone())
			{
				resetAccum();
                enterState(1);
                attrs[21] = 0;
			}
            break;

        case 31:
			if(sprite.isDone())
			{
                enterState(26);
			}
            break;

        case 34:
            turnToward(target.posX, target.posY);
            break;

        case 35:
            turnToward(target.posX, target.posY);
            if(clampCell() == 8)
			{
                GameScreen.playSound(18);
                GameScreen.gameCore.setState(91);
            }
            // A default command is set once if none has been issued yet.
            if(lastCmd == -1)
                setCommand(-1, 1);
            if(sprite.isDone())
                enterState(34);
            break;
        }
		// State 10 is left out here because the unit is being repositioned there. In every other
		// state, a unit whose bounds leave the view is pulled back toward the side it left, offset
		// inward by 12800 from that view edge.
		if(state != 10 && !GameScreen.intersects(bounds, GameScreen.viewRect))
		{
            int destX;
            int facingFlag;
            if(screenX <= 0)
			{
				destX = GameScreen.viewRect[0] + 12800;
                facingFlag = 25;
            }
			else
			{
                destX = GameScreen.viewRect[2] - 12800;
				facingFlag = 26;
            }
            if(checkBounds(facingFlag, destX, midpoint(GameScreen.viewRect)))
                linkAttached();
        }
		else
			unlinkAttached();
    }

    private void updateFollow()
	{
        switch(state)
        {
			case 0:
				setStateNow(1);
				break;
			case 2:
				if(GameScreen.gameCore.partner == this)
				{
					posX = downNeighbor.posX;
					posY = downNeighbor.posY;
					int throttle = attrs[8];
					// For the core's partner, attrs[8] counts down by the frame delta and is
					// clamped at 0.
					throttle -= MathUtil.frameDelta;
					if(throttle < 0)
						throttle = 0;
					attrs[8] = throttle;
				}
				else if(downNeighbor != null)
				{
					posX = downNeighbor.posX;
					posY = downNeighbor.posY;
				}
				else
				{
					// A unit in state 2 that follows nothing falls back to state 1.
					setStateNow(1);
				}
				break;
			default:
				break;
        }
    }

    private void snapToCarrier()
    {
		if(GameScreen.gameCore.partner != null && GameScreen.gameCore.partner.type == 36)
		{
			posX = GameScreen.gameCore.partner.posX;
			posY = GameScreen.gameCore.partner.posY;
            setFacing(false);
		}
    }

    private void flushKeys()
    {
        // Copy each flagged box edge, shifted down by 8 bits, into the shared clip rect
        final int[] keyAxes = { 1, 2, 4, 8 };
        for(int axis = 0; axis < keyAxes.length; axis++)
        {
            int bit = keyAxes[axis];
            // Each edge of bounds2 is copied into the clip rect only when its bit in attrs[4] is
            // set. The >> 8 drops the fractional part, so 0x1A00 becomes 0x1A.
            if((attrs[4] & bit) != 0)
                Actor.clipRect[axis] = bounds2[axis] >> 8;
        }
    }

    private void trackMovement()
    {
        // attrs[10]/[11] briefly hold the start position so that, after advance(), they become the
        // per-frame displacement. For example, posX moving from 100 to 112 leaves attrs[10] at 12.
        attrs[10] = posX;
        attrs[11] = posY;
        int result = advance(attrs[9] << 8, MathUtil.frameDelta);
        // The state changes only when it differs from the target state, so the animation is not
        // restarted each frame. Result 1 also leaves state 5 alone.
        if(result == 2 && state != 2)
        {
            transitionStateF(2);
        }
        else if(result == 1 && state != 4 && state != 5)
        {
            transitionStateF(4);
        }
        else if(result == 0 && state != 3)
        {
            transitionStateF(3);
        }
        attrs[10] = posX - attrs[10];
        attrs[11] = posY - attrs[11];
    }

    private int getMoveSpeed()
	{
		final int NORMAL_SPEED = 0xA00;
		int speed = NORMAL_SPEED;
		if(hasGuard()) {
			// A guarded unit moves at four fifths of normal speed, 0xA00 becomes 0x800, but states
			// 17 and 3 override this with fixed values.
			speed = NORMAL_SPEED * 4 / 5;
		}
		if(state == 17) {
			speed = 1024;
		}
		else if(state == 3) {
			speed = 512;
		}
		return speed;
	}
}
