package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

class Actor
{
    public static int cooldown;
    static int charged = 0;
    int moveX;
    int moveY;
    int velocity;
    int flags;
    int[] params;
    int[] bounds;
    int depth;
    AnimPlayer sprite;
    AnimPlayer animBody;
    AnimPlayer animOverlay;
    TimedEffect effect2;
    int dataId;
    int state;
    int type;
    int posX;
    int posY;
    int extra;
    Actor child2;
    Actor carriedTarget;
    int[] bounds2 = new int[4];
    int[] bodyBox = new int[4];

    /**
     * Advances animations, then runs the per-type behaviour chosen by type. When duplicate is
     * true, only actors for which isSolid() holds get their type behaviour run; animations and
     * effect2 still advance for every actor.
     */
    void update(boolean duplicate)
    {
        preUpdate();
        // The animation step is GbDefaults.fadeStep2, divided by GbDefaults.limit when isScaled is
        // set, so animations slow down in proportion to that divisor.
        int step = GbDefaults.fadeStep2;
        if (GbDefaults.isScaled)
        {
            step /= GbDefaults.limit;
        }

        // Flag bit 536870912 (bit 29) freezes all three animation players without stopping the
        // rest of the update.
        if (!hasFlag(536870912))
        {
            if (sprite != null)
            {
                sprite.advanceFrame(step);
            }
            if (animBody != null)
            {
                animBody.advanceFrame(step);
            }
            if (animOverlay != null)
            {
                animOverlay.advanceFrame(step);
            }
        }

        // While the active game loop reports unlimited time, actors with flag bit 4 skip
        // everything below, including effect2 and their behaviour. Types 103 and 13 are exempt and
        // keep running.
        if (GbDefaults.activeGameLoop != null && GbDefaults.activeGameLoop.isTimeUnlimited() && type != 103 && type != 13)
        {
            if ((flags & 4) != 0)
            {
                return;
            }
        }

        if (effect2 != null)
        {
            effect2.update();
            // Once the timed effect reports inactive, the reference is dropped, so the next frame
            // skips this block.
            if (!effect2.isActive())
            {
                effect2 = null;
            }
        }

        if (duplicate && !isSolid())
        {
            return;
        }

        switch (type)
        {
            case -1:
                destroy();
                break;

            case 1:
                updateSelect();
                break;

            case 2:
                // Only the listed params[0] kinds run the shared projectile state machine below.
                // Any other kind of a type-2 actor does nothing here.
                switch (params[0])
                {
                    case -1:
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 19:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 30:
                    case 34:
                        switch (state)
                        {
                            // State 0 runs once. It records the start position in
                            // params[5]/params[6], then advances only the tracking point
                            // params[10]/params[11] by one step before switching to state 1.
                            case 0:
                            {
                                params[5] = posX;
                                params[6] = posY;
                                state = 1;

                                // Horizontal speed is params[3]. An active dialog with toggleB
                                // adds moveDelta in 8.8 fixed point. A non-zero moveOverride
                                // replaces that sum instead of adding to it, so it wins when both
                                // apply. For example, params[3]=512 and moveOverride=2 gives
                                // 512+512=1024.
                                int speedX = params[3];
                                if (GbDefaults.activeDialog != null && GbDefaults.activeDialog.toggleB)
                                {
                                    speedX = params[3] + (GbDefaults.activeDialog.moveDelta << 8);
                                }
                                if (GbDefaults.moveOverride != 0)
                                {
                                    speedX = params[3] + (GbDefaults.moveOverride << 8);
                                }
                                // Speeds are divided by GbDefaults.limit, the same divisor used
                                // for animation. A limit of 0 would throw here.
                                params[10] += (speedX / GbDefaults.limit);
                                params[11] += (params[4] / GbDefaults.limit);
                                break;
                            }
                            case 1:
                            {
                                // Kind 19 copies the player's lockX into moveX each frame, then
                                // applies it, so it tracks the player horizontally.
                                if (params[0] == 19)
                                {
                                    moveX = GbDefaults.player.lockX;
                                    applySpeed();
                                }
                                // Kind 2 only waits for its body animation to finish, then ends.
                                // It skips movement and the tile walk.
                                if (params[0] == 2)
                                {
                                    if (animBody.isAnimDone())
                                    {
                                        state = 2;
                                    }
                                    break;
                                }
                                // Leaving the blockedIds rectangle while not attacking ends the
                                // flight with params[17]=0. Kind 17 is instead clamped to the
                                // rectangle's right edge or left edge, chosen by whether the
                                // target x in params[1] lies left of the current tile position,
                                // and it marks params[17]=1.
                                if (!isAttacking() && !GbDefaults.pointInRect(posX, posY, GbDefaults.blockedIds))
                                {
                                    params[17] = 0;
                                    if (params[0] == 17)
                                    {
                                        if (params[1] < posX >> 8)
                                        {
                                            posX = GbDefaults.blockedIds[2];
                                        }
                                        else
                                        {
                                            posX = GbDefaults.blockedIds[0];
                                        }
                                        params[17] = 1;
                                    }
                                    state = 2;
                                    break;
                                }
                                if (isAttacking())
                                {
                                    // params[21] counts frames of the arc. The arc runs from
                                    // (params[1],params[2]) to (params[19],params[20]) with a
                                    // control point at the x midpoint, 50 units above the higher
                                    // of the two ends.
                                    params[21]++;
                                    if (params[21] <= SpeedConstants.arcDuration)
                                    {
                                        int midX = (params[1] + params[19]) / 2;
                                        int midY = (params[2] < params[20] ? params[2] : params[20]) - 50;
                                        GbDefaults.drawArc(
                                            params[1],
                                            params[2],
                                            midX,
                                            midY,
                                            params[19],
                                            params[20],
                                            (params[21] * GbDefaults.unitScale) / SpeedConstants.arcDuration);
                                        // drawArc leaves its result in offsetX2/offsetY2, and
                                        // toFixed converts that result into the actor's
                                        // fixed-point position.
                                        posX = GbDefaults.toFixed(GbDefaults.offsetX2);
                                        posY = GbDefaults.toFixed(GbDefaults.offsetY2);
                                        // The arc is split into quarters. Animation 9 plays
                                        // between 1/4 and 3/4 of arcDuration and animation 10 from
                                        // 3/4 on. For example, arcDuration 20 gives a threshold of
                                        // 5 and one of 15.
                                        int firstThreshold = SpeedConstants.arcDuration / 4;
                                        int secondThreshold = (SpeedConstants.arcDuration * 3) / 4;
                                        if (params[21] > firstThreshold && params[21] < secondThreshold)
                                        {
                                            animBody.setAnim(9, -1);
                                        }
                                        else if (params[21] >= secondThreshold)
                                        {
                                            animBody.setAnim(10, -1);
                                        }
                                    }
                                    else
                                    {
                                        // When the arc ends, the landing animation 11 starts.
                                        // params[22] is loaded with retryCount as the number of
                                        // frames state 2 keeps the actor alive.
                                        animBody.setAnim(11, -1);
                                        if (params[0] == 23)
                                        {
                                            // Kind 23 spawns a type-5 actor at the landing point.
                                            // The spawn record holds 7 shorts, and the position
                                            // goes in slots 2 and 3 as whole units.
                                            short[] spawnData = new short[7];
                                            spawnData[0] = 5;
                                            spawnData[1] = -1;
                                            spawnData[2] = (short) GbDefaults.fromFixed(posX);
                                            spawnData[3] = (short) GbDefaults.fromFixed(posY);
                                            spawnData[4] = 0;
                                            spawnData[5] = 0;
                                            spawnData[6] = 20;
                                            create(5, spawnData);
                                        }
                                        params[22] = SpeedConstants.retryCount;
                                        state = 2;
                                    }
                                }
                                else
                                {
                                    int speedX = params[3];
                                    if (GbDefaults.activeDialog != null && GbDefaults.activeDialog.toggleB)
                                    {
                                        speedX = params[3] + (GbDefaults.activeDialog.moveDelta << 8);
                                    }
                                    if (GbDefaults.moveOverride != 0)
                                    {
                                        speedX = params[3] + (GbDefaults.moveOverride << 8);
                                    }
                                    // Straight flight moves the position, both tracking points
                                    // (params[8..11]) and, through extra, the height, all by the
                                    // same scaled step. Depth 21 draws the actor in front of
                                    // depth-20 actors.
                                    posX += (speedX / GbDefaults.limit);
                                    posY += (params[4] / GbDefaults.limit);
                                    params[10] += (speedX / GbDefaults.limit);
                                    params[11] += (params[4] / GbDefaults.limit);
                                    params[8] += (speedX / GbDefaults.limit);
                                    params[9] += (params[4] / GbDefaults.limit);
                                    extra -= (256 / GbDefaults.limit);
                                    depth = 21;
                                    // The start point params[5]/params[6] trails the projectile
                                    // once it is more than 70 away, so it keeps a bounded distance
                                    // behind.
                                    if (GbDefaults.tileDistance(posX, posY, params[5], params[6]) > 70)
                                    {
                                        params[5] += (speedX / GbDefaults.limit);
                                        params[6] += (params[4] / GbDefaults.limit);
                                    }
                                }
                                // Kind 10 falls until it reaches target y params[16], then snaps
                                // to (params[15],params[16]). It never runs the tile walk.
                                if (params[0] == 10)
                                {
                                    if (posY >= params[16])
                                    {
                                        state = 2;
                                        posX = params[15];
                                        posY = params[16];
                                    }
                                    break;
                                }
                                if (params[0] == 16)
                                {
                                    // Kind 16 ends once it is farther than hitRadius from its
                                    // origin in params[1]/params[2]. Those are whole units, so
                                    // they are shifted into fixed point first.
                                    if (GbDefaults.tileDistance(
                                        params[1] << 8,
                                        params[2] << 8,
                                        posX,
                                        posY) > SpeedConstants.hitRadius)
                                    {
                                        params[17] = 0;
                                        state = 2;
                                        break;
                                    }
                                }
                                else if (params[0] == 19)
                                {
                                    if (posY <= params[16])
                                    {
                                        state = 2;
                                        posY = params[16];
                                    }
                                    break;
                                }

                                // Both tracking points go from 8.8 fixed point to pixels, then to
                                // tile indices, before the walk.
                                int tx0 = params[8] >> 8;
                                int ty0 = params[9] >> 8;
                                int tx1 = params[10] >> 8;
                                int ty1 = params[11] >> 8;
                                tx0 /= Dimensions.tileWidth;
                                tx1 /= Dimensions.tileWidth;
                                ty0 /= Dimensions.tileHeight;
                                ty1 /= Dimensions.tileHeight;

                                // This is a Bresenham line walk over tiles, stepping along the
                                // major axis. The starting tile is tested but the end tile never
                                // is. If both points share a tile, no check runs.
                                int dx = tx1 - tx0;
                                int sx = 1;
                                if (dx < 0)
                                {
                                    dx = -dx;
                                    sx = -1;
                                }
                                int dy = ty1 - ty0;
                                int sy = 1;
                                if (dy < 0)
                                {
                                    dy = -dy;
                                    sy = -1;
                                }
                                // walk the tiles along the line between the two points, stopping at a blocking one
                                boolean blocked = false;
                                if (dx > dy)
                                {
                                    int acc = dx >> 1;
                                    while (tx0 != tx1)
                                    {
                                        if (checkTileBlock(1, tx0, ty0))
                                        {
                                            blocked = true;
                                            break;
                                        }
                                        tx0 += sx;
                                        acc += dy;
                                        if (acc > dx)
                                        {
                                            ty0 += sy;
                                            acc -= dx;
                                        }
                                    }
                                }
                                else
                                {
                                    int acc = dy >> 1;
                                    while (ty0 != ty1)
                                    {
                                        if (checkTileBlock(1, tx0, ty0))
                                        {
                                            blocked = true;
                                            break;
                                        }
                                        ty0 += sy;
                                        acc += dx;
                                        if (acc > dy)
                                        {
                                            tx0 += sx;
                                            acc -= dy;
                                        }
                                    }
                                }
                                // Hitting a blocking tile ends the flight with params[17]=0, which
                                // selects the default impact spawn in state 2.
                                if (blocked)
                                {
                                    state = 2;
                                    params[17] = 0;
                                }
                                break;
                            }
                            case 2:
                                // State 2 does nothing while flag bit 0x8000 is set.
                                if ((flags & 0x8000) == 0)
                                {
                                    // Attacking actors lose their sprite and linger for params[22]
                                    // frames. They are destroyed early if the body animation is no
                                    // longer 11. Note that destroy() is called before the impact
                                    // spawn below, so the spawn still runs in the same frame.
                                    if (isAttacking())
                                    {
                                        depth = 20;
                                        sprite = null;
                                        params[22]--;
                                        if (params[22] < 0 || animBody.getAnimId() != 11)
                                        {
                                            destroy();
                                        }
                                    }
                                    else
                                    {
                                        destroy();
                                    }
                                    switch (params[0])
                                    {
                                        case 0:
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 7:
                                        case 8:
                                        case 9:
                                        case 11:
                                        case 14:
                                        case 21:
                                        case 22:
                                        case 23:
                                        case 24:
                                        case 30:
                                        case 34:
                                            // params[17] picks the impact result. 0 is a terrain
                                            // hit, and params[13] 2 or 3 selects the variant. 1 is
                                            // the kind-17 edge clamp, and 2 picks a random variant
                                            // from 1 to 7. All of them spawn at the target
                                            // (params[15],params[16]).
                                            if (params[17] == 0)
                                            {
                                                Actor sub = null;
                                                if (params[13] == 2)
                                                {
                                                    sub = GbDefaults.spawnActor(
                                                        params[15],
                                                        params[16],
                                                        5,
                                                        21);
                                                }
                                                else if (params[13] == 3)
                                                {
                                                    sub = GbDefaults.spawnActor(
                                                        params[15],
                                                        params[16],
                                                        5,
                                                        GbDefaults.randomRange(0, 1) + 19);
                                                }
                                                if (sub != null)
                                                {
                                                    // The spawned actor copies the player's two low flag
                                                    // bits, which for effects 1 and 2 include facing
                                                    // (bit 1).
                                                    sub.flags = GbDefaults.player.flags & 3;
                                                }
                                            }
                                            else if (params[17] == 1)
                                            {
                                                Actor sub = GbDefaults.spawnActor(
                                                    params[15],
                                                    params[16],
                                                    5,
                                                    0);
                                                // Spawns are mirrored when the origin x lies left of
                                                // the current position, comparing in fixed point.
                                                if (sub != null && params[1] << 8 < posX)
                                                {
                                                    sub.flags |= 1;
                                                }
                                            }
                                            else if (params[17] == 2)
                                            {
                                                Actor sub = GbDefaults.spawnActor(
                                                    params[15],
                                                    params[16],
                                                    5,
                                                    GbDefaults.randomRange(1, 7));
                                                if (sub != null && params[1] << 8 < posX)
                                                {
                                                    sub.flags |= 1;
                                                }
                                            }
                                            break;
                                        case 10:
                                        {
                                            Actor eff = GbDefaults.spawnActor(
                                                posX,
                                                posY,
                                                3,
                                                12);
                                            if (eff != null)
                                            {
                                                eff.flags = GbDefaults.player.flags & 3;
                                                GbDefaults.spawnEffect(2, 4, 8);
                                            }
                                            break;
                                        }
                                        case 15:
                                            GbDefaults.spawnExplosion(posX, posY, -1, false, false, false, 15);
                                            break;
                                        case 16:
                                            GbDefaults.spawnActor(
                                                posX,
                                                posY,
                                                5,
                                                26);
                                            break;
                                        case 17:
                                        {
                                            Actor eff = GbDefaults.spawnActor(
                                                posX,
                                                posY,
                                                3,
                                                35);
                                            // This spawn is not null-checked, so a failed
                                            // spawnActor for kind 17 throws here.
                                            if (params[1] < posX)
                                            {
                                                eff.setFacing(true);
                                            }
                                            else
                                            {
                                                eff.setFacing(false);
                                            }
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                }
                                break;
                            // State 4 fades the sprite out, lowering the level in params[7] by 20
                            // per frame until it reaches 0 or below, then ends through state 2. A
                            // start of 255 takes 13 frames.
                            case 4:
                                sprite.getRenderer().setMode(0, 1);
                                if (params[7] <= 0)
                                {
                                    state = 2;
                                    break;
                                }
                                GbDefaults.applyFade(sprite.getRenderer(), 0, params[7]);
                                params[7] -= 20;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 4:
                updateByType();
                break;
            case 5:
                updateTimed();
                break;
            case 7:
                // For type 7, kind 5 lives only while it overlaps blockedIds. All type-7 actors
                // are destroyed once their sprite is missing or its animation is done.
                switch (params[0])
                {
                    case 3:
                        updateAction();
                        break;
                    case 5:
                        if (GbDefaults.rectsOverlap(bounds, GbDefaults.blockedIds))
                        {
                            break;
                        }
                        destroy();
                        break;
                    default:
                        break;
                }
                if (sprite != null && !sprite.isAnimDone())
                {
                    break;
                }
                destroy();
                break;
            case 8:
                updateInit();
                break;
            case 9:
                updateTrigger2();
                break;
            case 10:
                updateLinked();
                break;
            case 11:
                updateCycle();
                break;
            case 13:
                snapToLane();
                break;
            case 15:
                updatePhase();
                break;
            case 19:
                updateEvent();
                break;
            case 20:
                updateNextState();
                break;
            case 22:
                think();
                break;
            case 23:
                checkGrab();
                break;
            case 25:
                updateMoveToTarget();
                break;
            case 26:
                runSecondaryBehavior();
                break;
            case 27:
                updateBehaviourAlt();
                break;
            case 28:
                updateHeld();
                break;
            case 30:
                runBehavior();
                break;
            case 31:
                updateBehaviour();
                break;
            case 32:
                updateLinkage();
                break;
            case 33:
                updateSequence();
                break;
            case 34:
                updateController();
                break;
            case 36:
                updateFollow();
                break;
            case 37:
                snapToCarrier();
                break;
            case 38:
                updateInteraction();
                break;
            case 39:
                updateSetup();
                break;
            case 100:
            {
                // For type 100, params[3..5] hold up to three source ids and params[6..8] the
                // matching target ids. A negative id leaves its slot empty. The actor does nothing
                // when no linked actor exists, except for kind 6, which is timer based.
                Actor[] linkedA = new Actor[3];
                Actor[] linkedB = new Actor[3];
                boolean hasLinked = false;
                for (int i = 0; i < 3; i++)
                {
                    if (params[i + 3] >= 0)
                    {
                        linkedA[i] = GbDefaults.findActorById(params[i + 3]);
                    }
                    if (params[i + 6] >= 0)
                    {
                        linkedB[i] = GbDefaults.findActorById(params[i + 6]);
                    }
                    if (linkedA[i] != null || linkedB[i] != null)
                    {
                        hasLinked = true;
                    }
                }
                if (!hasLinked && params[0] != 6)
                {
                    break;
                }
                switch (params[0])
                {
                    // Kinds 0 and 1 act per slot, triggering (updateFlags) or deactivating the
                    // target while its paired source is active.
                    case 0:
                        for (int i = 0; i < 3; i++)
                        {
                            if (linkedA[i] != null && linkedA[i].isActive2() && linkedB[i] != null)
                            {
                                linkedB[i].updateFlags();
                            }
                        }
                        break;
                    case 1:
                        for (int i = 0; i < 3; i++)
                        {
                            if (linkedA[i] != null && linkedA[i].isActive2() && linkedB[i] != null)
                            {
                                linkedB[i].deactivate();
                            }
                        }
                        break;
                    // Kinds 2 and 3 also act on a slot whose source is missing, so a destroyed
                    // source counts as done.
                    case 2:
                        for (int i = 0; i < 3; i++)
                        {
                            if (linkedA[i] == null)
                            {
                                if (linkedB[i] != null)
                                {
                                    linkedB[i].updateFlags();
                                }
                            }
                            else if (isIdle(linkedA[i]) && linkedB[i] != null)
                            {
                                linkedB[i].updateFlags();
                            }
                        }
                        break;
                    case 3:
                        for (int i = 0; i < 3; i++)
                        {
                            if (linkedA[i] == null)
                            {
                                if (linkedB[i] != null)
                                {
                                    linkedB[i].deactivate();
                                }
                            }
                            else if (isIdle(linkedA[i]) && linkedB[i] != null)
                            {
                                linkedB[i].deactivate();
                            }
                        }
                        break;
                    case 4:
                        if (GbDefaults.rectsOverlap(bounds, GbDefaults.player.bounds2))
                        {
                            for (int i = 0; i < 3; i++)
                            {
                                if (linkedB[i] != null)
                                {
                                    linkedB[i].updateFlags();
                                }
                            }
                            destroy();
                        }
                        break;
                    case 5:
                        if (GbDefaults.rectsOverlap(bounds, GbDefaults.player.bounds2))
                        {
                            for (int i = 0; i < 3; i++)
                            {
                                if (linkedB[i] != null)
                                {
                                    linkedB[i].deactivate();
                                }
                            }
                            destroy();
                        }
                        break;
                    case 6:
                        // The shared static cooldown drains by fadeStep2 and is clamped at 0. When
                        // it runs out, this actor is destroyed and its targets are triggered.
                        // Every kind-6 actor drains the same counter each frame.
                        cooldown -= GbDefaults.fadeStep2;
                        if (cooldown < 0)
                        {
                            cooldown = 0;
                        }
                        if (cooldown <= 0)
                        {
                            destroy();
                            for (int i = 0; i < 3; i++)
                            {
                                if (linkedB[i] != null)
                                {
                                    linkedB[i].updateFlags();
                                }
                            }
                        }
                        break;
                    case 7:
                    {
                        // Kind 7 triggers every target only when all present sources are active.
                        // Missing sources do not block it.
                        boolean allActive = true;
                        for (int i = 0; i < 3; i++)
                        {
                            if (linkedA[i] != null && !linkedA[i].isActive2())
                            {
                                allActive = false;
                            }
                        }
                        for (int i = 0; i < 3; i++)
                        {
                            if (allActive && linkedB[i] != null)
                            {
                                linkedB[i].updateFlags();
                            }
                        }
                    }
                    break;
                    case 8:
                        // Kinds 8 and 9 share the idle variable and fire only when every present
                        // source is idle.
                        boolean idle = true;
                        for (int i = 0; i < 3; i++)
                        {
                            if (linkedA[i] != null && !isIdle(linkedA[i]))
                            {
                                idle = false;
                                break;
                            }
                        }
                        if (!idle)
                        {
                            break;
                        }
                        for (int i = 0; i < 3; i++)
                        {
                            if (linkedB[i] != null)
                            {
                                linkedB[i].updateFlags();
                            }
                        }
                        break;
                    case 9:
                        idle = true;
                        for (int i = 0; i < 3; i++)
                        {
                            if (linkedA[i] != null && !isIdle(linkedA[i]))
                            {
                                idle = false;
                                break;
                            }
                        }
                        if (!idle)
                        {
                            break;
                        }
                        for (int i = 0; i < 3; i++)
                        {
                            if (linkedB[i] != null)
                            {
                                linkedB[i].deactivate();
                            }
                        }
                        break;
                    case 10:
                        // Kinds 10 and 11 need an attack hit and then either enemy contact or a
                        // consumed flag. The || means consumeFlagA() is skipped whenever contact
                        // already holds.
                        if (checkAttackHit(4))
                        {
                            if (checkEnemyContact() || consumeFlagA())
                            {
                                for (int i = 0; i < 3; i++)
                                {
                                    if (linkedB[i] != null)
                                    {
                                        linkedB[i].updateFlags();
                                    }
                                }
                                destroy();
                            }
                        }
                        break;
                    case 11:
                        if (checkAttackHit(4))
                        {
                            if (checkEnemyContact() || consumeFlagA())
                            {
                                for (int i = 0; i < 3; i++)
                                {
                                    if (linkedB[i] != null)
                                    {
                                        linkedB[i].deactivate();
                                    }
                                }
                                destroy();
                            }
                        }
                        break;
                    case 15:
                        // Kind 15 fires on the static charged flag, which the dialog trigger (type
                        // 101) resets to 0.
                        if (Actor.charged != 0)
                        {
                            for (int i = 0; i < 3; i++)
                            {
                                if (linkedB[i] != null)
                                {
                                    linkedB[i].updateFlags();
                                }
                            }
                            destroy();
                        }
                        break;
                    case 18:
                        // Kind 18 handles a mount, a type-28 target. The player must be in state
                        // 1, 2 or 6, overlap this actor and face toward the target. Any other case
                        // calls detachMount().
                        if ((GbDefaults.player.state == 1 || GbDefaults.player.state == 2 || GbDefaults.player.state == 6) &&
                            GbDefaults.rectsOverlap(bounds, GbDefaults.player.bounds2))
                        {
                            for (int i = 0; i < 3; i++)
                            {
                                if (linkedB[i] != null && linkedB[i].type == 28 &&
                                    linkedB[i].isActive2())
                                {
                                    if ((posX < linkedB[i].posX &&
                                        !GbDefaults.player.isFacingLeft()) ||
                                        (posX > linkedB[i].posX &&
                                         GbDefaults.player.isFacingLeft()))
                                    {
                                        // Linking happens only when the player is in zone kind 1
                                        // and place() succeeds at the player's position. Either
                                        // way the target becomes the player's grabbedActor.
                                        if (GbDefaults.player.zoneKind == 1 &&
                                             place(
                                                10,
                                                GbDefaults.player.posX,
                                                GbDefaults.player.posY))
                                        {
                                            linkParent();
                                        }
                                        else
                                        {
                                            detachMount();
                                        }

                                        GbDefaults.player.grabbedActor = linkedB[i];
                                        if (GbDefaults.isFlagSet(1))
                                        {
                                            GbDefaults.player.resetHeading();
                                        }
                                    }
                                    else
                                    {
                                        detachMount();
                                    }
                                }
                            }
                        }
                        else
                        {
                            detachMount();
                        }
                        break;
                    default:
                        break;
                }
            }
            break;
            case 101:
                switch (params[0])
                {
                    case 0:
                        // activeDialog is cleared first, so the null check below always creates a
                        // new DialogBox and isBusy is checked on a fresh instance.
                        GbDefaults.activeDialog = null;
                        if (params[1] > 0)
                        {
                            if (GbDefaults.activeDialog == null)
                            {
                                GbDefaults.activeDialog = new DialogBox();
                            }
                            if (!GbDefaults.activeDialog.isBusy())
                            {
                                // A dialog id that DialogBox.indexOf does not find leaves this
                                // trigger alive, so it retries every frame.
                                int index = DialogBox.indexOf(params[1]);
                                if (index >= 0)
                                {
                                    GbDefaults.activeDialog.load(index);
                                    GbDefaults.activeDialog.start();
                                    // A pending resume request is consumed only when resumes are
                                    // allowed. Both flags are cleared so the resume applies to
                                    // this one dialog.
                                    if (GbDefaults.resumeAllowed && GbDefaults.resumeRequested)
                                    {
                                        GbDefaults.resumeRequested = false;
                                        GbDefaults.resumeAllowed = false;
                                        GbDefaults.activeDialog.resumed = true;
                                    }
                                    charged = 0;
                                    destroy();
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 103:
                // Type 103 claims dialogSprite while the player stands inside its bounds. A second
                // overlapping 103 waits until the first releases it. Bits 0 to 3 of params[1] pick
                // which camera edges (left, top, right, bottom) are clamped to the bounds, in
                // whole units. The right and bottom edges are pulled in by half the screen size.
                if (GbDefaults.pointInRect(GbDefaults.player.posX,
                                           GbDefaults.player.posY, bounds))
                {
                    if (GbDefaults.dialogSprite == null || GbDefaults.dialogSprite == this)
                    {
                        GbDefaults.dialogSprite = this;
                        if ((this.params[1] & 1) != 0)
                        {
                            GbDefaults.boundFlags[0] = bounds[0] >> 8;
                        }
                        if ((this.params[1] & 2) != 0)
                        {
                            GbDefaults.boundFlags[1] = bounds[1] >> 8;
                        }
                        if ((this.params[1] & 4) != 0)
                        {
                            GbDefaults.boundFlags[2] = (bounds[2] >> 8) - Dimensions.halfWidth;
                        }
                        if ((this.params[1] & 8) != 0)
                        {
                            GbDefaults.boundFlags[3] = (bounds[3] >> 8) - Dimensions.halfHeight;
                        }
                    }
                }
                else if (GbDefaults.dialogSprite == this)
                {
                    GbDefaults.dialogSprite = null;
                    GbDefaults.resetBounds(GbDefaults.boundFlags);
                }
                break;
            case 104:
                switch (params[2])
                {
                    case 0:
                        if (GbDefaults.rectsOverlap(GbDefaults.player.bounds2, bounds))
                        {
                            GbDefaults.player.setState(79);
                            ActorState.applyState(
                                this.params[8],
                                this.params[9],
                                this.params[14]);
                            destroy();
                        }
                        break;
                    case 2:
                        // For type 104 kind 2, a slope: the player attaches when not already
                        // attached and inside bodyBox or bounds2. params[3] picks direction, 0
                        // rising from top-left and 1 from bottom-left. The player's y is
                        // interpolated linearly along the diagonal.
                        if (GbDefaults.player.child2 == null && (GbDefaults.pointInRect(
                            GbDefaults.player.posX,
                            GbDefaults.player.posY,
                            this.bodyBox) || GbDefaults.pointInRect(
                            GbDefaults.player.posX,
                            GbDefaults.player.posY,
                            this.bounds2)))
                        {
                            GbDefaults.player.child2 = this;
                            int dx = this.bounds[2] - this.bounds[0];
                            int dy = this.bounds[3] - this.bounds[1];
                            if (this.params[3] == 0)
                            {
                                params[4] = GbDefaults.scaleColor(dx, dy);
                            }
                            else
                            {
                                dy = this.bounds[1] - this.bounds[3];
                                params[4] = GbDefaults.scaleColor(dx, dy);
                            }
                            // dx is in whole units here. A zero-width bounds would divide by zero
                            // below.
                            dx = GbDefaults.absValue(dx >> 8);
                            dy = GbDefaults.absValue(dy >> 8);
                            if (this.params[3] == 1)
                            {
                                GbDefaults.player.posY = this.bounds[3] - dy * (GbDefaults.player.posX - this.bounds[0]) / dx;
                            }
                            else
                            {
                                GbDefaults.player.posY = this.bounds[1] + dy * (GbDefaults.player.posX - this.bounds[0]) / dx;
                            }
                            // A params[13] of 20 means keep the player's depth. On leaving, depth
                            // is reset to 20.
                            if (this.params[13] != 20)
                            {
                                GbDefaults.player.depth = this.params[13];
                            }
                        }
                        else if (GbDefaults.player.child2 == this &&
                            !GbDefaults.pointInRect(
                                GbDefaults.player.posX,
                                GbDefaults.player.posY,
                                this.bounds))
                        {
                            GbDefaults.player.child2 = null;
                            GbDefaults.player.depth = 20;
                        }
                        break;
                    case 3:
                        if (GbDefaults.rectsOverlap(
                                GbDefaults.player.bounds,
                                this.bounds) && GbDefaults.player.child2 != null)
                        {
                            // Kind 3 pushes whatever the player is attached to.
                            // params[5]/params[6] are whole-unit velocities, and params[5] also
                            // feeds moveOverride, which the projectile code above reads.
                            GbDefaults.moveOverride = this.params[5];
                            GbDefaults.player.child2.moveX = this.params[5] << 8;
                            GbDefaults.player.child2.moveY = this.params[6] << 8;
                        }
                        break;
                    case 4:
                        // Kind 4 counts params[8] down each frame until it reaches params[7],
                        // flushing sprites and dying at 0 or below. While they are equal, each
                        // frame with charged set raises params[7] by one, which restarts the
                        // countdown.
                        if (this.params[8] != this.params[7])
                        {
                            this.params[8]--;
                            if (this.params[8] <= 0)
                            {
                                GbDefaults.flushSprites();
                                destroy();
                            }
                        }
                        else if (charged != 0)
                        {
                            this.params[7]++;
                        }
                        break;
                    case 5:
                        if (GbDefaults.rectsOverlap(
                                GbDefaults.player.bounds,
                                this.bounds))
                        {
                            GbDefaults.player.flagSet = true;
                            // params[9] is a bit index, so it must lie in 0..31 to stay within an
                            // int.
                            GbDefaults.keyState |= (1 << this.params[9]);
                            GbDefaults.keysHeldBits |= (1 << this.params[9]);
                            destroy();
                        }
                        break;
                    case 6:
                        if (GbDefaults.rectsOverlap(
                                GbDefaults.player.bounds2,
                                this.bounds) && GbDefaults.player.child2 != null &&
                            GbDefaults.player.child2.type == 23)
                        {
                            GbDefaults.player.child2.moveX = this.params[5] << 8;
                            GbDefaults.player.child2.moveY = this.params[6] << 8;
                            // A zero push velocity on a type-23 carrier also zeroes its params[4]
                            // (when params[10] is 1) or params[5] (when params[10] is 3).
                            if (GbDefaults.player.child2.moveX == 0 && GbDefaults.player.child2.moveY == 0)
                            {
                                if (this.params[10] == 1)
                                {
                                    GbDefaults.player.child2.params[4] = 0;
                                }
                                else if (this.params[10] == 3)
                                {
                                    GbDefaults.player.child2.params[5] = 0;
                                }
                            }
                        }
                        break;
                    case 7:
                        if (GbDefaults.rectsOverlap(
                                GbDefaults.player.bounds2,
                                this.bounds) && GbDefaults.player.child2 == null)
                        {
                            GbDefaults.player.child2 = this;
                        }
                        if (GbDefaults.rectsOverlap(
                                GbDefaults.player.bounds,
                                this.bounds) && GbDefaults.player.child2 == this)
                        {
                            // Kind 7 is a ladder. It centres the player horizontally, enters state
                            // 34 and stores the top and bottom in world units. Leaving clears all
                            // of that.
                            GbDefaults.player.posX = (this.bounds[2] +
                                                      this.bounds[0]) >> 1;
                            GbDefaults.player.setState(34);
                            GbDefaults.playCue(5);
                            GbDefaults.player.linkActive = true;
                            GbDefaults.player.linkStart = GbDefaults.toWorld(
                                this.bounds[1]);
                            GbDefaults.player.linkEnd = GbDefaults.toWorld(
                                this.bounds[3]);
                            GbDefaults.player.moveX = 0;
                            GbDefaults.player.velocity = 0;
                        }
                        else if (GbDefaults.player.child2 != null &&
                            GbDefaults.player.child2 == this && !GbDefaults.rectsOverlap(
                                GbDefaults.player.bounds,
                                this.bounds))
                        {
                            GbDefaults.player.linkActive = false;
                            GbDefaults.player.linkStart = 0;
                            GbDefaults.player.linkEnd = 0;
                            GbDefaults.player.child2 = null;
                        }
                        break;
                    case 8:
                        if (GbDefaults.player.moveX != 0)
                        {
                            int left = this.bounds[0] >> 8;
                            int right = (this.bounds[2] >> 8) -
                                Dimensions.halfWidth;
                            // Kind 8 slides params[11] by half this actor's own moveX in whole
                            // units, clamped between the left edge and the right edge minus half
                            // the screen width. The gate is the player's moveX, not this actor's.
                            this.params[11] += ((moveX >> 8) >> 1);
                            this.params[11] = GbDefaults.clamp(
                                this.params[11],
                                left,
                                right);
                        }
                        break;
                    case 9:
                        if (GbDefaults.rectsOverlap(
                                GbDefaults.player.bounds2,
                                this.bounds) && GbDefaults.player.child2 == null)
                        {
                            GbDefaults.player.child2 = this;
                        }
                        else if (GbDefaults.player.child2 == this && !GbDefaults.rectsOverlap(
                            GbDefaults.player.bounds2,
                            this.bounds))
                        {
                            GbDefaults.player.child2 = null;
                        }
                        break;
                    case 10:
                        if (GbDefaults.rectsOverlap(
                                GbDefaults.player.bounds2,
                                this.bounds) && GbDefaults.player.child2 == null)
                        {
                            GbDefaults.player.child2 = this;
                            GbDefaults.player.setState(39);
                        }
                        else if (GbDefaults.player.child2 == this && !GbDefaults.rectsOverlap(
                            GbDefaults.player.bounds2,
                            this.bounds))
                        {
                            GbDefaults.player.child2 = null;
                            GbDefaults.player.setState(40);
                        }
                        break;
                    case 14:
                        if (GbDefaults.rectsOverlap(this.bounds, GbDefaults.player.bounds2))
                        {
                            onAttacked(GbDefaults.player, 40, 0, -1);
                            if (GbDefaults.player.linkTimer <= 0)
                            {
                                GbDefaults.player.linkTimer = 16;
                            }
                            GbDefaults.initScrollLayer(
                                8,
                                85,
                                90,
                                0,
                                0,
                                Dimensions.halfWidth,
                                Dimensions.halfHeight);
                        }
                        break;
                    case 16:
                        // Kind 16 marks the first untouched portal (flags 0x8000 and 0x20 clear)
                        // that the player overlaps as pairActor. Kind 17 is its exit, matched by
                        // pairActor.params[14] equal to this actor's dataId.
                        if (GbDefaults.pairActor == null && (this.flags & 0x8000) == 0 && (this.flags & 0x20) == 0 &&
                             GbDefaults.rectsOverlap(this.bounds, GbDefaults.player.bounds))
                        {
                            GbDefaults.pairActor = this;
                        }
                        break;
                    case 17:
                        if (GbDefaults.pairActor != null && GbDefaults.pairActor.params[14] == this.dataId)
                        {
                            int x1 = GbDefaults.pairActor.bounds[0];
                            int x2 = this.bounds[0];
                            if (GbDefaults.rectsOverlap(
                                    this.bounds,
                                    GbDefaults.player.bounds) && GbDefaults.cameraX >= GbDefaults.fromFixed
                                    (GbDefaults.player.moveX + x2))
                            {
                                // The teleport shifts the camera, the player and every listed
                                // drawable type by the distance from this exit's left edge (x2) to
                                // the entry's left edge (x1), so relative positions stay the same.
                                GbDefaults.cameraTargetX = (GbDefaults.cameraX = GbDefaults.cameraX -
                                GbDefaults.fromFixed(
                                    GbDefaults.player.moveX +
                                    x2) +
                                GbDefaults.fromFixed(
                                    x1));

                                int dx = GbDefaults.player.posX - x2;
                                GbDefaults.player.posX = dx + x1;
                                for (int i = 0; i < GbDefaults.drawCountC; i++)
                                {
                                    Actor tmp = GbDefaults.drawListC[i];
                                    // typeMapB is indexed by a type-4 actor's params[0], and only
                                    // those mapping to 3 are moved.
                                    if (tmp != null && ((tmp.type == 4 &&
                                                         GbDefaults.typeMapB[tmp.params[0]] == 3) ||
                                                        tmp.type == 7 ||
                                                        tmp.type == 27 ||
                                                        tmp.type == 30 ||
                                                        tmp.type == 31 ||
                                                        tmp.type == 33 ||
                                                        tmp.type == 1 ||
                                                        tmp.type == 11 ||
                                                        tmp.type == 19 ||
                                                        tmp.type == 2))
                                    {
                                        tmp.posX = tmp.posX - x2 + x1;
                                    }
                                }
                                GbDefaults.updateCamera();
                            }
                        }
                        break;
                    case 18:
                        if (GbDefaults.rectsOverlap(
                                GbDefaults.player.bounds2,
                                this.bounds))
                        {
                            // params[3] picks a condition: 0 always, 1 nothing attached, 2 ledge,
                            // 3 wall, 4 slope, 5 water. The trigger is consumed only if its target
                            // id resolves.
                            if (this.params[3] == 0 || (this.params[3] == 1 &&
                                GbDefaults.player.child2 == null)
                                ||
                                (this.params[3] == 2 && GbDefaults.player.checkLedge()) ||
                                (this.params[3] == 5 && GbDefaults.player.checkWater()) ||
                                (this.params[3] == 3 && GbDefaults.player.checkWall()) ||
                                (this.params[3] == 4 && GbDefaults.player.checkSlope()))
                            {
                                Actor tmp = GbDefaults.findActorById(
                                    this.params[14]);
                                if (tmp != null)
                                {
                                    tmp.updateFlags();
                                    destroy();
                                }
                            }
                        }
                        break;
                    case 19:
                        // Kind 19 is skipped while the player is already in state 27. Condition 5
                        // triggers when the player is out of water and in none of the listed
                        // states.
                        if (GbDefaults.player.state != 27)
                        {
                            if (GbDefaults.rectsOverlap(
                                    GbDefaults.player.bounds2,
                                    this.bounds))
                            {
                                if (this.params[3] == 5 && !GbDefaults.player.checkWater() &&
                                    GbDefaults.player.state != 46 && GbDefaults.player.state != 45 &&
                                    GbDefaults.player.state != 34 && GbDefaults.player.state != 33 &&
                                    GbDefaults.player.state != 53 &&
                                    GbDefaults.player.state != 54)
                                {
                                    GbDefaults.player.setState(27);
                                    destroy();
                                }
                                else if (this.params[3] == 0 || (this.params[3] == 1 &&
                                                                 GbDefaults.player.child2 == null) ||
                                    (this.params[3] == 2 && GbDefaults.player.checkLedge()) ||
                                    (this.params[3] == 3 && GbDefaults.player.checkWall()) ||
                                     (this.params[3] == 4 && GbDefaults.player.checkSlope()))
                                {
                                    GbDefaults.player.setState(27);
                                    destroy();
                                }
                            }
                        }
                        break;
                    case 22:
                        if (GbDefaults.rectsOverlap(
                                GbDefaults.player.bounds2,
                                this.bounds))
                        {
                            GbDefaults.setFlag(this.params[3] == 1);
                            destroy();
                        }
                        break;
                    case 23:
                        if (GbDefaults.rectsOverlap(
                                GbDefaults.player.bounds2,
                                this.bounds))
                        {
                            this.params[8]--;
                            if (this.params[8] <= 0)
                            {
                                this.params[8] = this.params[7];
                                // This spawns a marker one tile ahead of the player every
                                // params[7] frames while overlapping. The y offset is always zero.
                                int dir = (GbDefaults.player.isFacingLeft() ? GbDefaults.offsetBy(-5, 0)
                                                                            : GbDefaults.offsetBy(0, 5));

                                int x = (GbDefaults.player.posX + GbDefaults.toFixed(
                                    dir *
                                    Dimensions.tileWidth));

                                int y = (GbDefaults.player.posY + GbDefaults.toFixed(
                                    Dimensions.tileWidth * 0));

                                createMarker(
                                    x,
                                    y,
                                    GbDefaults.keyFor(38),
                                    0);
                            }
                        }
                        break;
                    case 24:
                        if (GbDefaults.rectsOverlap(
                                GbDefaults.player.bounds2,
                                this.bounds))
                        {
                            if (GbDefaults.mountActor != null)
                            {
                                GbDefaults.mountActor.state = 0;
                                GbDefaults.mountActor.clearFlag(48);
                                // The mount is reset and placed two tiles off to the left, level
                                // with the player.
                                GbDefaults.mountActor.posX = GbDefaults.toScreen(-Dimensions.tileWidth << 1);
                                GbDefaults.mountActor.posY = GbDefaults.player.posY;
                            }
                            destroy();
                        }
                        break;
                    case 25:
                        if ((GbDefaults.player.state == 72 || GbDefaults.player.state == 62) && GbDefaults.rectsOverlap(
                                GbDefaults.player.bounds2,
                                this.bounds))
                        {
                            // Kind 25 fires only in player states 72 or 62, and the trigger is
                            // consumed even when the target id is missing.
                            Actor tmp = GbDefaults.findActorById(this.params[14]);
                            if (tmp != null)
                            {
                                tmp.updateFlags();
                            }
                            destroy();
                        }
                        break;
                    case 26:
                        if (GbDefaults.rectsOverlap(
                                GbDefaults.player.bounds2,
                                this.bounds))
                        {
                            if (this.params[3] == 1)
                            {
                                GbDefaults.setLimit(this.params[5]);
                                GbDefaults.setCounter(this.params[7]);
                            }
                            else
                            {
                                GbDefaults.resetScale();
                            }
                            destroy();
                        }
                        break;
                    case 28:
                    case 30:
                        if (GbDefaults.rectsOverlap(
                                GbDefaults.player.bounds2,
                                this.bounds))
                        {
                            Actor tmp = GbDefaults.findActorById(this.params[14]);
                            GbDefaults.player.attachActor(tmp);
                            destroy();
                        }
                        break;
                    case 29:
                        if (GbDefaults.rectsOverlap(
                                GbDefaults.player.bounds2,
                                this.bounds))
                        {
                            GbDefaults.player.setState(69);
                            destroy();
                        }
                        break;
                    case 31:
                        if (GbDefaults.rectsOverlap(
                                GbDefaults.player.bounds2,
                                this.bounds))
                        {
                            // Kind 31 sets bit (params[10]-1) of the target's params[4]. It is not
                            // consumed and does not null-check the target.
                            Actor tmp = GbDefaults.findActorById(this.params[14]);
                            if (this.params[10] == 1)
                            {
                                tmp.params[4] |= 1;
                            }
                            else if (this.params[10] == 2)
                            {
                                tmp.params[4] |= 2;
                            }
                            else if (this.params[10] == 3)
                            {
                                tmp.params[4] |= 4;
                            }
                            else if (this.params[10] == 4)
                            {
                                tmp.params[4] |= 8;
                            }
                        }
                        break;
                    case 32:
                        if (GbDefaults.rectsOverlap(
                                GbDefaults.player.bounds2,
                                this.bounds))
                        {
                            GbDefaults.player.setState(80);
                            GbDefaults.setTileAt(
                                3,
                                GbDefaults.toTile(GbDefaults.player.posX),
                                GbDefaults.toWorld(GbDefaults.player.posY));
                            ActorState.applyStateB(this.params[8], this.params[14], this.params[5]);
                            destroy();
                        }
                        break;
                    case 33:
                        if (GbDefaults.isInside(
                                GbDefaults.player.bounds2,
                                this.bounds) && GbDefaults.player.child2 == null)
                        {
                            // Kind 33 lets the player pick up the target, which is nudged toward
                            // the player's facing. Leaving drops it at the player's position and
                            // moves to state 17.
                            Actor tmp = GbDefaults.findActorById(this.params[14]);
                            if (tmp != null)
                            {
                                tmp.posX = (GbDefaults.player.isFacingLeft() ? -Dimensions.nudgeX : Dimensions.nudgeX) +
                                tmp.posX;
                                GbDefaults.player.carriedTarget = tmp;
                                GbDefaults.player.child2 = this;
                                GbDefaults.player.setState(14);
                            }
                        }
                        else if (GbDefaults.player.child2 == this && !GbDefaults.isInside(
                            GbDefaults.player.bounds,
                            this.bounds))
                        {
                            GbDefaults.player.carriedTarget.placeAt(
                                GbDefaults.player.posX,
                                GbDefaults.player.posY, false);
                            GbDefaults.player.child2 = null;
                            GbDefaults.player.carriedTarget = null;
                            GbDefaults.player.setState(17);
                        }
                        break;
                    case 34:
                        if (GbDefaults.rectsOverlap(
                                GbDefaults.player.bounds2,
                                this.bounds) && GbDefaults.player.child2 == null)
                        {
                            GbDefaults.player.child2 = this;
                            GbDefaults.player.setState(83);
                        }
                        else if (GbDefaults.player.child2 == this && !GbDefaults.rectsOverlap(
                            GbDefaults.player.bounds,
                            this.bounds))
                        {
                            GbDefaults.player.child2 = null;
                            GbDefaults.player.setState(1);
                        }
                        break;
                    case 35:
                        if (GbDefaults.rectsOverlap(
                                GbDefaults.player.bounds2,
                                this.bounds) && GbDefaults.player.child2 == null)
                        {
                            GbDefaults.player.child2 = this;
                        }
                        break;
                    case 36:
                        if (GbDefaults.rectsOverlap(
                                GbDefaults.player.bounds2,
                                this.bounds) && GbDefaults.player.isReady())
                        {
                            Actor tmp = GbDefaults.findActorByIndex(this.params[14]);
                            if (tmp != null)
                            {
                                tmp.destroy();
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 105:
                if (GbDefaults.rectsOverlap(bounds, GbDefaults.player.bounds))
                {
                    // A negative params[2] clears the active zone. destroy() runs before
                    // updateZone, and the trigger fires once.
                    if (params[2] >= 0)
                    {
                        GbDefaults.activeZone = findItemById(params[2]);
                    }
                    else
                    {
                        GbDefaults.activeZone = null;
                    }
                    destroy();
                    GbDefaults.updateZone();
                }
                break;
            case 106:
                // Type 106 clamps the camera's left bound (stateValues[0]) or right bound
                // (stateValues[2]) to this actor's x once the player passes it. Leaving the area
                // restores the defaults from cameraVars.
                if (GbDefaults.rectsOverlap(bounds, GbDefaults.blockedIds))
                {
                    GbDefaults.listB = this;
                    if (params[0] == 0 &&
                        GbDefaults.player.posX >= posX)
                    {
                        ActorState.stateValues[0] = posX >> 8;
                        ActorState.stateValues[0] = GbDefaults.clamp(
                            ActorState.stateValues[0],
                            GbDefaults.cameraVars[7],
                            GbDefaults.cameraVars[8]);
                    }
                    else if (params[0] == 1 &&
                        GbDefaults.player.posX <= posX)
                    {
                        ActorState.stateValues[2] = posX >> 8;
                        ActorState.stateValues[2] = GbDefaults.clamp(
                            ActorState.stateValues[2],
                            GbDefaults.cameraVars[7],
                            GbDefaults.cameraVars[2]);
                    }
                }
                else if (GbDefaults.listB == this)
                {
                    GbDefaults.listB = null;
                    ActorState.stateValues[0] = 0;
                    ActorState.stateValues[1] = 0;
                    ActorState.stateValues[2] = GbDefaults.cameraVars[2];
                    ActorState.stateValues[3] = GbDefaults.cameraVars[3];
                }
                break;
            case 107:
                updateBehaviourAlt2();
                break;
            case 108:
                updateMechanism();
                break;
            case 109:
                updateGridEffect();
                break;
            default:
                break;
        }
    }
}
