/*
 * Keeps two independent static subsystems plus a per-instance animation cursor. For tile layers,
 * initLayers must run first. setLayerData then installs a map and its flag bits. drawLayerTiles
 * either paints tiles straight onto a Graphics, or repaints only the newly exposed rows and
 * columns of a wrapping cache image through drawTileRegion and then copies that image out in up to
 * four pieces. For sound, initPlayers allocates two player slots and starts a thread whose run
 * loop drains a synchronized seven-entry command ring per slot through processQueue. Each instance
 * steps one SpriteSheet animation track with advance and paints it with draw.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

import java.io.ByteArrayInputStream;

/**
 * Holds two unrelated sets of state. The static members drive the tiled layers, which can be drawn
 * through wrapping cache images, and a command queue for up to two sound players that a background
 * thread drains. Each instance steps through one animation track of a SpriteSheet sequence.
 */
class SoundManager implements Runnable {
    private static int[]             layerSizes;              // 0x00 screen width, 0x01 screen height, 0x02 tile width, 0x03 log2 tile width, 0x04 tile width - 1, 0x05 tile height, 0x06 log2 tile height, 0x07 tile height - 1
    /**
     * Bits of the 0x0f flag word as setLayerData sets them: 1 wraps columns, 2 wraps rows, 4 draws
     * through a cache image, 8 mirrors rows vertically, 0x10 clamps horizontal scroll, 0x20 clamps
     * vertical scroll, 0x40 marks a cache image created for this layer, and 0x80 records dirty
     * rectangles. hasFlag is true when any bit of its mask is set, so 0x111 and 0x122 test whether
     * one axis wraps or clamps (or carries bit 0x100).
     */
    private static int[][]           layerAttrs;              // 0x00/0x01 visible, 0x02 cols, 0x03 rows, 0x04 cache bits / fill color, 0x05 pixel width, 0x06 pixel height, 0x07 cache width, 0x08 cache height, 0x09 first col, 0x0a first row, 0x0b last col, 0x0c last row, 0x0d scrollX, 0x0e scrollY, 0x0f flags, 0x10 offsetX, 0x11 offsetY
    /**
     * One-element slot per layer for its wrapping cache image. A layer given another layer as
     * lFirst points at that layer's image, so one image object can serve several layers.
     */
    private static BitmapImage[][]   layerImages;
    /**
     * Graphics of each cache image, which drawTileRegion and drawToLayer paint into.
     */
    private static Graphics[][]      layerGraphics;
    private static int[][]           layerBounds;
    private static int[][][]         dirtyRects;              // [layer][rect][x, y, w, h]
    /**
     * Number of filled entries in dirtyRects. One count serves every layer: addDirtyRect appends
     * at this index, and drawLayerTiles sets it back to 0 before refreshing a layer with flag
     * 0x80. drawToLayer paints nothing while it is 0 unless the call forces drawing.
     */
    private static int               dirtyCount;
    /**
     * SpriteSheet that paints the tiles of each layer. setLayerData sets it and clearLayer sets it
     * back to null.
     */
    private static SpriteSheet[]   layerRenderers;
    private static SpriteSheet[][] tileRenderers;
    private static byte[][][]        layerCache;
    private static byte[]            tileParams;
    private static byte[]            tileOffsets;
    private static byte[][][][]      tileData;
    private static byte[][][]        layerData;               // [layer][idx][x] idx=0 -> tile index, idx=1 tile flags

    /**
     * Change applied to the step index after each 4-bit code. convertAdpcm masks the code to its
     * low three bits first, so only the first eight entries are read, and it clamps the result to
     * 0..88.
     */
    static final short[]             indexAdjust =
    { -1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8 };

    /**
     * Step sizes, indexed by the running step index. The table has 89 entries, so the clamp to
     * 0..88 in convertAdpcm keeps every lookup in range. The header byte of each block sets the
     * starting index.
     */
    static final short[]             stepTable   =
    { 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
            50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371,
            408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749,
            3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500,
            20350, 22385, 24623, 27086, 29794, 32767 };

    /**
     * Set once initLayers has sized the arrays. Until then setLayerData, clearLayer and
     * drawLayerTiles return without effect.
     */
    private static boolean           ready       = false;
    /**
     * Set to 100 by initPlayers. getVolume divides a player's level by it, so levels read back
     * relative to this percentage.
     */
    static int                       masterVolume;
    /**
     * Number of player slots. It sizes every per-slot array and bounds the loops in processQueue,
     * cancelAll and unloadSound.
     */
    private static final int         maxPlayers  = 2;
    /**
     * Player bound to each slot. When the sound was loaded with playOnload, this is the same
     * object as its loadedPlayers entry, which is why releasePlayer leaves it open.
     */
    private static Player[]          players;
    /**
     * Sound number bound to each slot, or -1 when the slot is empty.
     */
    private static int[]             currentSound;
    /**
     * offset argument of the last start on each slot. While the slot plays, loadPlayer ignores a
     * request whose offset exceeds this value.
     */
    private static int[]             currentOffset;
    /**
     * Slot state: 0 empty, 1 loaded or stopped, 2 started, 3 paused. startPlayer only starts a
     * slot in state 1, and processQueue moves a slot from 2 back to 1 once its player has stopped
     * by itself.
     */
    private static int[]             playerStates;
    /**
     * volume argument of the last start on each slot.
     */
    private static int[]             playerVolumes;
    /**
     * loops argument of the last start on each slot; 0 means the sound was started to loop without
     * end.
     */
    private static int[]             loopLimits;
    private static long[]            startTimes;
    /**
     * Ring of seven commands per slot, five ints each: the command code, then sound, offset,
     * volume and loops as play passes them. Codes: 0 cancelled, 1 load, 2 release, 3 start, 4
     * stop, 5 pause, 6 resume. queueIndex gives the base of an entry; for player 1, entry 2 it is
     * 7 * 5 + 2 * 5 = 45.
     */
    private static int[]             commandQueue;
    /**
     * Entry index, 0..6, of the oldest pending command of each slot. queueCount holds how many
     * entries are pending from there, cancelled ones included.
     */
    private static int[]             queueHead;
    private static int[]             queueCount;
    /**
     * Scratch space for processQueue. Entries 0..4 receive the dequeued command and entry 5 the
     * queue length before that dequeue. A 0 in entry 5 means the queue was empty, and entries 0..4
     * then hold stale values.
     */
    private static int[]             commandBuffer;
    /**
     * Per sound number, a realized and prefetched Player built by loadSound when playOnload is
     * set. loadPlayer prefers it to building a new player.
     */
    private static Player[]          loadedPlayers;
    /**
     * Per sound number, the encoded bytes kept until a cached player is built. For a sound with no
     * cached player, loadPlayer builds a fresh, uncached player from these bytes each time a slot
     * binds it.
     */
    private static byte[][]          pendingData;
    /**
     * Per sound number, the type code that MathUtil.getMimeType turns into the content type for
     * SoundFactory.createPlayer.
     */
    private static int[]             pendingTypes;
    private static int[]             playbackTimes;
    private static String[]          pendingNames;
    private static int[]             volumeEnvelopes;         // 0x00 type, 0x01 target, 0x02 rate
    private static int[]             panEnvelopes;            // 0x00 type, 0x01 target, 0x02 rate
    private static int[]             effectParams;
    private static int[]             effectMask;
    private static boolean           volumeChanged[];
    private static int[]             fadeStates;
    /**
     * Number of sound numbers passed to initPlayers. getPlayerState and loadPlayer's stop of the
     * previous sound check indices against it.
     */
    static int                       playerCount;
    /**
     * Length of one animation tick in milliseconds, 55 after integer division. getDuration
     * multiplies frame times by it.
     */
    private static int               tickMillis  = 1000 / 18;
    /**
     * Track index that means no animation. Checks elsewhere compare trackIndex with this value or
     * test trackIndex < 0.
     */
    public static int                noTrack     = -1;

    private static SoundManager      instance;
    /**
     * Sound thread running run(); its loop continues while this field is non-null.
     */
    private static Thread            thread;
    /**
     * Set while processQueue runs. A second caller, such as cancelAll on another thread, returns
     * at once instead of re-entering the drain.
     */
    private static boolean           processing;
    /**
     * Set by initPlayers. Until then, sound methods return early or report failure.
     */
    private static boolean           initialized;
    private static boolean           inCallback  = false;
    /**
     * Number of layers that initLayers sizes every per-layer array for.
     */
    private static int               layerCount  = 5;
    /**
     * Layer whose cells get the secondaryLayer tile of the same cell painted on top in
     * drawTileRegion; -1 disables the overlay.
     */
    private static int               focusedLayer = -1;
    /**
     * Layer drawn only as that overlay. The full pass in drawLayerTiles skips it, and the overlay
     * only runs when this value is above 0.
     */
    private static int               secondaryLayer = -1;
    /**
     * How the overlay tile is painted: 1 uses plain paintModule, 2 or 3 use paintBlended into the
     * focused layer's cache image, and any other value paints nothing.
     */
    private static int               blendMode   = 0;
    /**
     * Capacity of dirtyRects per layer.
     */
    private static final int         maxDirtyRects = 8;

    /**
     * Screen position that draw passes to paintAnimation.
     */
    int                              offsetX;
    int                              offsetY;
    /**
     * Sprite whose animation tracks are stepped; null until setSprite.
     */
    SpriteSheet                    sequence;
    /**
     * Transform flags that draw passes to paintAnimation.
     */
    int                              flags;
    /**
     * Milliseconds spent in the current frame; advance compares this with getDuration.
     */
    public int                       elapsed;
    /**
     * Animation track within sequence, or noTrack.
     */
    private int                      trackIndex;
    /**
     * Frame index within the current track.
     */
    private int                      position;
    /**
     * Restarts remaining after the current pass. 0 stops at the last frame and a negative value
     * repeats forever. switchTrack stores one less than the count it is given.
     */
    private int                      repeatCount;
    /**
     * Set when the last frame of the last pass is reached. advance then stops stepping, and
     * isFinished reports it for tracks with a non-negative repeatCount.
     */
    private boolean                  finished;
    /**
     * Value for draw mode 11 in draw, or -1 for none.
     */
    private int                      expressionValue;
    /**
     * Parameter for draw mode 10 or 11 in draw, or -1 for none.
     */
    private int                      panValue;
    /**
     * Palette that draw switches to while painting, or -1 to keep the sprite's own.
     */
    private int                      masterTrack;

    /**
     * Creates an empty cursor with no sprite and finished set, so the first switchTrack call
     * always takes effect.
     */
    SoundManager()
    {
        reset();
    }

    /**
     * Places the cursor at the given offset and attaches the sprite. setSprite leaves it on
     * noTrack, so nothing is drawn until a track is chosen.
     */
    SoundManager(SpriteSheet sequence, int offsetX,
            int offsetY)
    {

        reset();
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        setSprite(sequence);
    }

    private static void setVolumeEnvelope( int type, int layer, int target, int rate )
    {
        if (!false) return;

        int n = layer * 3;
        volumeEnvelopes[ n + 0 ] = type;
        volumeEnvelopes[ n + 1 ] = target;
        volumeEnvelopes[ n + 2 ] = rate;
        return;
    }

    private static void setPanEnvelope( int type, int layer, int value, int rate )
    {
        if (!false) return;

        int n = layer * 3;

        panEnvelopes[ n + 0 ] = type;

        if (type == 1) return;

        panEnvelopes[ n + 1 ] = value;
        panEnvelopes[ n + 2 ] = rate;
        return;
    }

    /**
     * Allocates the per-layer tables for layerCount layers and records screen and tile sizes. It
     * must run before any other layer call, because those return early until ready is set; calling
     * it again drops every layer. Tile sizes are stored as given, so drawLayerTiles and
     * drawTileRegion work out tile positions by division and modulo, and mask entries 4 and 7 stay
     * 0.
     */
    static void initLayers( int screenWidth, int screenHeight, int tileWidth, int tileHeight )
    {
        layerSizes = new int[8];
        layerAttrs = new int[layerCount][18];
        layerImages = new BitmapImage[layerCount][1];
        layerGraphics = new Graphics[layerCount][1];

        if ( true || tileWidth > 0 && tileHeight > 0 )
        {
            // Two planes per layer: 0 holds tile numbers, 1 holds per-tile flags.
            layerData = new byte[layerCount][2][];
            layerRenderers = new SpriteSheet[layerCount];

            if ( false )
            {
                tileRenderers = new SpriteSheet[layerCount][];
            }

            if ( false )
            {
                int nlogTileW = MathUtil.log2(tileWidth);
                int nlogTileH = MathUtil.log2(tileHeight);

                layerSizes[0x03] = nlogTileW;
                layerSizes[0x02] = 1 << nlogTileW;
                layerSizes[0x04] = layerSizes[0x02] - 1;

                layerSizes[0x06] = nlogTileH;
                layerSizes[0x05] = 1 << nlogTileH;
                layerSizes[0x07] = layerSizes[0x05] - 1;
            } else
            {
                layerSizes[0x02] = tileWidth;
                layerSizes[0x04] = 0;
                layerSizes[0x05] = tileHeight;
                layerSizes[0x07] = 0;
            }
        }

        if ( true )
        {
            // Room for maxDirtyRects rectangles of x, y, width, height per layer, all in
            // cache-image coordinates.
            dirtyRects = new int[layerCount][maxDirtyRects][4];
        }

        if ( false )
        {
            layerBounds = new int[layerCount][];
        }

        // Screen size goes in slots 0 and 1, which mirrorOffset, setScroll and initCacheSize read.
        layerSizes[0] = screenWidth;
        layerSizes[1] = screenHeight;

        ready = true;
    }

    /**
     * Returns plane idx of layer type. With one array per layer, the whole plane comes back
     * whatever the tile coordinates, and callers index it linearly.
     */
    private static byte[] getLayerData( int type, int idx, int tileX, int tileY )
    {
        byte[] ret;

        if ( false )
        {
            int index = ( tileX / tileParams[2] ) + ( tileY / tileParams[3] ) * tileParams[0];
            ret = tileData[type][index][idx];
        }
        else
        {
            ret = layerData[type][idx];
        }

        return ret;
    }

    /**
     * Reads the byte at column x, row y of plane idx as 0..255 through the row-major position
     * columns * y + x; with 20 columns, (3, 2) is byte 43.
     */
    private static final int getTileValue( int l, int idx, int x, int y )
    {
        return readPixel( l, idx, x, y, false );
    }

    /**
     * Binds sound to slot idx and leaves the slot in state 1, preferring the cached player over
     * building one from the stored bytes. It returns early and keeps the current binding when the
     * slot is playing with a lower offset than requested, or already holds this sound in any
     * non-empty state. If there is neither a cached player nor stored bytes, the slot ends up
     * empty, because releasePlayer has already cleared it. Failures from createPlayer propagate to
     * the caller.
     */
    private static void loadPlayer( int idx, int sound, int offset ) throws MediaException
    {
        // Example: while a slot started with offset 1 is playing, a request with offset 3 is
        // ignored; a request with offset 1 or 0 replaces it.
        if ( playerStates[idx] == 2 && currentOffset[idx] < offset ) return;

        if ( currentSound[idx] == sound && playerStates[idx] != 0 ) return;

        // Read before releasePlayer, which resets currentSound to -1.
        int oldSound = currentSound[idx];
        releasePlayer( idx );

        players[idx] = loadedPlayers[sound];

        if ( false && players[idx] == null && pendingNames[sound] != null )
        {
            inCallback = true;
            players[idx] = SoundFactory.getSound( pendingNames[sound] );
            inCallback = false;
        }

        // No cached player exists, so an uncached one is built; releasePlayer will close it later.
        if ( players[idx] == null )
        {
            if ( pendingData[sound] == null )
                return;

            players[idx] = SoundFactory.createPlayer( new ByteArrayInputStream( pendingData[sound] ),
                    MathUtil.getMimeType( pendingTypes[sound] ) );
        }

        if ( players[idx] != null )
        {
            if ( false ) players[idx].realize();
            if ( false ) players[idx].prefetch();
            playerStates[idx] = 1;
            currentSound[idx] = sound;

            // stop the previous cached player if it is still running (400 = started)
            if ( oldSound >= 0 && oldSound < playerCount )
                if ( getPlayerState( oldSound ) == 400 )
                    loadedPlayers[oldSound].stop();
        }
    }

    /**
     * Sends a channel volume change to slot idx's player through its MIDIControl. The slot must
     * hold a player, because the service lookup is made on it directly. Returns false before
     * initPlayers or when the player offers no MIDIControl.
     */
    static boolean setChannelVolume( int idx, int channel, int volume )
    {
        if ( !initialized )
            return false;

        if ( false )
        {
            effectParams[ ( idx * 16 + channel ) * 9 + 3 ] = volume;
        }

        MIDIControl mc = (MIDIControl)((ServiceProvider)players[idx]).getService( "MIDIControl" );

        if ( mc != null )
        {
            // control change 7: channel volume
            mc.shortMidiEvent( channel | 0xB0, 7, volume );
            return true;
        }

        return false;
    }

    /**
     * Stores a layer's scroll position in map pixels. For vertically flipped layers the Y value is
     * stored mirrored, and clamping applies to the stored values: with flag 0x10, X is kept within
     * 0 .. pixelWidth - screenWidth - 1, and with 0x20, Y likewise. Example: a 640-pixel-wide map
     * on a 240-pixel screen turns scrollX 500 into 399 and -8 into 0.
     */
    static final void setScroll( int l, int scrollX, int scrollY )
    {
        layerAttrs[l][0x0d] = scrollX;
        // getScrollY applies the same mirror to hand back the caller's value.
        layerAttrs[l][0x0e] = mirrorOffset( l, scrollY );

        if ( hasFlag( l, 0x10 ) )
        {
            if ( layerAttrs[l][0x0d] < 0 )
            {
                layerAttrs[l][0x0d] = 0;
            } else if ( layerAttrs[l][0x0d] + layerSizes[0] >= layerAttrs[l][5] )
            {
                layerAttrs[l][0x0d] = layerAttrs[l][5] - layerSizes[0] - 1;
            }
        }

        if ( hasFlag( l, 0x20 ) )
        {
            if ( layerAttrs[l][0x0e] < 0 )
            {
                layerAttrs[l][0x0e] = 0;
            } else if ( layerAttrs[l][0x0e] + layerSizes[1] >= layerAttrs[l][6] )
            {
                layerAttrs[l][0x0e] = layerAttrs[l][6] - layerSizes[1] - 1;
            }
        }
    }

    /**
     * Returns the byte of the tile-index plane at (x, y), with row y mirrored on a flipped layer.
     */
    static final int getTile( int l, int x, int y )
    {
        // Flipped layers store rows bottom-up: with 10 rows, row 2 reads stored row 7.
        y = hasFlag( l, 0x0008 ) ? layerAttrs[l][3] - 1 - y : y;
        int tile;

        if ( false )
        {
            tile = readPixel( l, 0, x, y, true );

            if ( false && tileRenderers[l] != null )
            {
                tile >>= layerAttrs[l][4];
            }
        } else
        {
            tile = getTileValue( l, 0, x, y );

            if ( false && tileRenderers[l] != null )
            {
                tile >>= layerAttrs[l][4];
            }
        }

        return tile;
    }

    /**
     * Returns the flag byte of cell (x, y), with the row mirrored as in getTile; drawTileRegion
     * passes these bits as the tile transform. A layer set up without a flags plane yields 0.
     */
    static final int getTileFlags( int l, int x, int y )
    {
        y = hasFlag( l, 0x0008 ) ? layerAttrs[l][3] - 1 - y : y;

        if ( getLayerData( l, 1, x, y ) == null )
            return 0;

        return getTileValue( l, 1, x, y );
    }

    /**
     * Returns plane idx of the layer after splitting position into column and row. Callers only
     * test the result for null, to learn whether a flags plane exists.
     */
    private static final byte[] getTileBytes( int l, int idx, int position )
    {
        int cols = layerAttrs[l][2];
        return getLayerData( l, idx, position % cols, position / cols );
    }

    /**
     * Byte 0..255 of plane idx at a linear position, the row-major index that drawTileRegion
     * computes.
     */
    private static final int getTileIndex( int l, int idx, int position )
    {
        return readSample( l, idx, position, false );
    }

    /**
     * Paints a sprite frame (targetType 0) or a rectangle (1 to 3) at map position (x, y) into the
     * layer's wrapping cache image, where it stays until those cells are redrawn. The cache origin
     * is the scroll position rounded down to a whole tile and taken modulo the cache size. A shape
     * crossing the cache's right or bottom edge is drawn up to four times, once per wrapped piece.
     * Unless noDirty is set, it draws once per dirty rectangle it touches, clipped to that
     * rectangle.
     */
    private static void drawToLayer( int targetType, int l, SpriteSheet renderer, int renderType, int tile, int x, int y, int w, int h, int transform, boolean noDirty )
    {
        // nothing to redraw unless forced
        if ( dirtyCount == 0 && !noDirty )
            return;

        int[] attrs = layerAttrs[l];

        int offset_x = 0, offset_y = 0, srcW = 0, srcH = 0;

        if ( targetType == 0 )
        {
            offset_x = renderer.getFrameOffsetX( tile );
            offset_y = renderer.getFrameOffsetY( tile );
            srcW = renderer.getFrameWidth( tile );
            srcH = renderer.getFrameHeight( tile );
        } else if ( targetType == 1 || targetType == 2 || targetType == 3 )
        {
            srcW = w;
            srcH = h;
        }

        // Transform bit 1 mirrors horizontally, 2 mirrors vertically and 4 swaps the axes. Each
        // moves the offset so the flipped box still covers the same cells, and bit 4 also swaps
        // width and height.
        if ( ( transform & 1 ) != 0 )
            offset_x = -offset_x - srcW;

        if ( ( transform & 2 ) != 0 )
            offset_y = -offset_y - srcH;

        if ( ( transform & 4 ) != 0 )
        {
            {
                int temp_x = offset_x;
                offset_x = -offset_y - srcH;
                offset_y = temp_x;
            }

            {
                int temp_h = srcH;
                srcH = srcW;
                srcW = temp_h;
            }
        }

        // Vertically flipped layers take y in the caller's orientation, as setScroll does.
        int pxPosY = mirrorOffset( l, y );

        int scrollX = attrs[0x0d];
        int scrollY = attrs[0x0e];
        int tileW, tileH, gfxX, gfxY;

        if ( false && hasFlag( l, 0x100 ) )
        {
            tileW = attrs[0x02];
            tileH = attrs[0x03];
        } else
        {
            tileW = layerSizes[0x02];
            tileH = layerSizes[0x05];
        }

        // Rounds the scroll down to a whole tile, negative values included. With 16-pixel tiles,
        // scrollX -5 leaves remainder -5, so 16 - 5 = 11 more is subtracted and scrollX becomes
        // -16.
        gfxX = ( scrollX % tileW );
        gfxY = ( scrollY % tileH );

        // align the scroll position to the tile grid
        scrollX = scrollX - ( gfxX < 0 ? ( tileW + gfxX ) : gfxX );
        scrollY = scrollY - ( gfxY < 0 ? ( tileH + gfxY ) : gfxY );

        // Position of the shape relative to the cached origin tile.
        gfxX = x - scrollX;
        gfxY = pxPosY - scrollY;

        // On wrapping or clamped axes, a negative origin is moved into 0 .. cache size before the
        // modulo below; the modulo alone would leave it negative.
        if ( ( hasFlag( l, 0x0111 ) ) && scrollX < 0 )
            scrollX = attrs[7] + ( scrollX % attrs[7] );

        if ( ( hasFlag( l, 0x0122 ) ) && scrollY < 0 )
            scrollY = attrs[8] + ( scrollY % attrs[8] );

        // scrollX and scrollY now give where the origin tile sits in the cache, and x2, y2 how
        // much of the cache lies right of and below it. Example: cache width 256 with the origin
        // at 240 gives x2 = 16. A 20-pixel sprite at gfxX 10 is then drawn at 250, clipped to
        // 240..256, and again at 10 - 16 = -6, clipped to 0..240.
        scrollX = ( scrollX % attrs[7] );
        scrollY = ( scrollY % attrs[8] );

        int x2 = ( attrs[7] - scrollX );
        int y2 = ( attrs[8] - scrollY );

        Graphics gfx = layerGraphics[l][0];

        int _cx = 0, _cy = 0, _ch = 0, _cw = 0;

        if ( false )
        {
            SpriteSheet.setScreenSize( layerAttrs[l][0x07], layerAttrs[l][0x08] );
        }

        {
            // Clip saved here is restored before every piece, so one piece's clipRect calls do not
            // carry into the next, and again at the end.
            _cx = MathUtil.getClipX( gfx );
            _cy = MathUtil.getClipY( gfx );
            _cw = MathUtil.getClipWidth( gfx );
            _ch = MathUtil.getClipHeight( gfx );
        }


        // The local count shadows the static one. When noDirty is set there is one unclipped pass;
        // otherwise there is one pass per dirty rectangle, from the last to the first.
        int dirtyCount = 1;

        if ( !noDirty )
        {
            dirtyCount = SoundManager.dirtyCount;
        }

        while ( --dirtyCount >= 0 )
        {
            int dirtyRect[] = null;
            if ( !noDirty )
            {
                // skip dirty rectangles the drawing does not touch
                dirtyRect = dirtyRects[l][dirtyCount];
                // Dirty rectangles are stored in cache coordinates. A rectangle lying left of the
                // origin has wrapped, so the cache width is added before it is compared with the
                // shape's position relative to the origin.
                int dirtyRectX = dirtyRect[0] - scrollX;
                if ( dirtyRect[0] < scrollX )
                {
                    dirtyRectX += attrs[7];
                }

                if ( ( gfxX + offset_x ) >= ( dirtyRect[2] + dirtyRectX ) )
                    continue;

                if ( ( gfxX + offset_x + srcW ) < dirtyRectX )
                    continue;

                int dirtyRectY = dirtyRect[1] - scrollY;
                if ( dirtyRect[1] < scrollY )
                {
                    dirtyRectY += attrs[8];
                }

                if ( ( gfxY + offset_y ) >= ( dirtyRect[3] + dirtyRectY ) )
                    continue;

                if ( ( gfxY + offset_y + srcH ) < dirtyRectY )
                    continue;
            }
            // Piece to the right of and below the origin, drawn when the shape starts within the
            // cache's remaining width and height.
            if ( ( gfxX + offset_x ) < x2 )
            {

                if ( ( gfxY + offset_y ) < y2 )
                {
                    MathUtil.setClip( gfx, _cx, _cy, _cw, _ch );
                    MathUtil.clipRect( gfx, scrollX, scrollY, x2, y2 );
                    if ( !noDirty )
                    {
                        MathUtil.clipRect( gfx, dirtyRect[0], dirtyRect[1], dirtyRect[2], dirtyRect[3] );
                    }

                    if ( targetType == 0 )
                        renderer.paintFrame( gfx, tile, scrollX + gfxX, scrollY + gfxY, transform, w, h );
                    else if ( targetType == 1 )
                        MathUtil.drawRect( gfx, scrollX + gfxX, scrollY + gfxY, w, h );
                    else if ( targetType == 2 )
                        MathUtil.fillRect( gfx, scrollX + gfxX, scrollY + gfxY, w, h );
                    else if ( targetType == 3 )
                        MathUtil.fillRect( gfx, scrollX + gfxX, scrollY + gfxY, w, h );
                }

                // Part of the shape that runs past the bottom edge, drawn again at the top of the
                // cache.
                if ( ( gfxY + offset_y + srcH ) >= y2 && scrollY != 0 )
                {
                    MathUtil.setClip( gfx, _cx, _cy, _cw, _ch );
                    MathUtil.clipRect( gfx, scrollX, 0, x2, scrollY );
                    if ( !noDirty )
                    {
                        MathUtil.clipRect( gfx, dirtyRect[0], dirtyRect[1], dirtyRect[2], dirtyRect[3] );
                    }

                    if ( targetType == 0 )
                        renderer.paintFrame( gfx, tile, scrollX + gfxX, gfxY - y2, transform, w, h );
                    else if ( targetType == 1 )
                        MathUtil.drawRect( gfx, scrollX + gfxX, gfxY - y2, w, h );
                    else if ( targetType == 2 )
                        MathUtil.fillRect( gfx, scrollX + gfxX, gfxY - y2, w, h );
                    else if ( targetType == 3 )
                        MathUtil.fillRect( gfx, scrollX + gfxX, gfxY - y2, w, h );
                }
            }

            // Part that runs past the right edge, drawn again at the left of the cache. When
            // scrollX is 0 there is nothing left of the origin to wrap into.
            if ( ( gfxX + offset_x + srcW ) >= x2 && scrollX != 0 )
            {

                if ( ( gfxY + offset_y ) < y2 )
                {
                    MathUtil.setClip( gfx, _cx, _cy, _cw, _ch );
                    MathUtil.clipRect( gfx, 0, scrollY, scrollX, y2 );
                    if ( !noDirty )
                    {
                        MathUtil.clipRect( gfx, dirtyRect[0], dirtyRect[1], dirtyRect[2], dirtyRect[3] );
                    }

                    if ( targetType == 0 )
                        renderer.paintFrame( gfx, tile, gfxX - x2, scrollY + gfxY, transform, w, h );
                    else if ( targetType == 1 )
                        MathUtil.drawRect( gfx, gfxX - x2, scrollY + gfxY, w, h );
                    else if ( targetType == 2 )
                        MathUtil.fillRect( gfx, gfxX - x2, scrollY + gfxY, w, h );
                    else if ( targetType == 3 )
                        MathUtil.fillRect( gfx, gfxX - x2, scrollY + gfxY, w, h );
                }

                // Corner piece, wrapped in both directions.
                if ( ( gfxY + offset_y + srcH ) >= y2 && scrollY != 0 )
                {
                    MathUtil.setClip( gfx, _cx, _cy, _cw, _ch );
                    MathUtil.clipRect( gfx, 0, 0, scrollX, scrollY );
                    if ( !noDirty )
                    {
                        MathUtil.clipRect( gfx, dirtyRect[0], dirtyRect[1], dirtyRect[2], dirtyRect[3] );
                    }

                    if ( targetType == 0 )
                        renderer.paintFrame( gfx, tile, gfxX - x2, gfxY - y2, transform, w, h );
                    else if ( targetType == 1 )
                        MathUtil.drawRect( gfx, gfxX - x2, gfxY - y2, w, h );
                    else if ( targetType == 2 )
                        MathUtil.fillRect( gfx, gfxX - x2, gfxY - y2, w, h );
                    else if ( targetType == 3 )
                        MathUtil.fillRect( gfx, gfxX - x2, gfxY - y2, w, h );
                }
            }

        } // while ( --dirtyCount >= 0 )

        MathUtil.setClip( gfx, _cx, _cy, _cw, _ch );

        if ( false )
        {
            SpriteSheet.setScreenSize( MathUtil.getScreenWidth(), MathUtil.getScreenHeight() );
        }
    }

    /**
     * Paints frame tile of renderer into layer l's cache at map position (x, y), only inside the
     * current dirty rectangles; with none recorded, nothing is drawn.
     */
    static final void drawFrame( int l, SpriteSheet renderer, int tile, int x, int y, int transform )
    {
        drawToLayer( 0, l, renderer, 0, tile, x, y, 0, 0, transform, false );
    }

    /**
     * Same as drawFrame, but passes w and h on to paintFrame and lets the caller force drawing
     * with noDirty, which ignores dirty rectangles.
     */
    static final void drawLayerAt( int l, SpriteSheet renderer, int tile, int x, int y, int transform, int w, int h, boolean noDirty )
    {
        drawToLayer( 0, l, renderer, 0, tile, x, y, w, h, transform, noDirty );
    }

    /**
     * Installs a layer without forcing dirty tracking; see setLayerData.
     */
    static void setLayer( int l, byte[] bLayerInfo, byte[] bMask, byte[] bLayerData, SpriteSheet renderer, int lFirst, int hFirst, int reference, int wrap )
    {
        setLayerData( l, bLayerInfo, bMask, bLayerData, renderer, lFirst, hFirst, reference, wrap, false );
    }

    /**
     * Replaces layer l. It clears the layer but keeps any cache image, stores the tile planes,
     * reads the column and row counts from the first two shorts of bLayerInfo and derives the
     * pixel size; 40 columns of 16 pixels give 640. A non-negative lFirst turns on drawing through
     * a cache image sized by initCacheSize. The image is created here when lFirst is l, otherwise
     * borrowed from layer lFirst, which must already have one. Scroll, offset and the cached tile
     * range are reset, and reference, wrap and hFirst choose the flag bits.
     */
    static void setLayerData( int l, byte[] bLayerInfo, byte[] bLayerMask, byte[] bLayerData, SpriteSheet renderer, int lFirst, int hFirst, int reference, int wrap, boolean noDirty )
    {
        if ( !ready )
            return;

        clearLayer( l, false );

        if ( !false )
        {
            if ( false && bLayerData != null )
            {
                int nLen = bLayerData.length >> 2;
                int nRem = bLayerData.length - ( nLen << 2 );

                byte[] bLayerDataTemp = new byte[nLen + ( nRem == 0 ? 0 : 1 )];
                int src = bLayerData.length - nRem - 1;

                // pack four 2-bit values into each byte
                for ( int n = nLen; n != 0; n-- )
                {
                    bLayerDataTemp[n - 1] = (byte)
                            ( ( ( bLayerData[src--] & 3 ) << 6 )
                            | ( ( bLayerData[src--] & 3 ) << 4 )
                            | ( ( bLayerData[src--] & 3 ) << 2 )
                            | ( ( bLayerData[src--] & 3 ) ) );
                }

                src = bLayerData.length - 1;

                while ( nRem != 0 )
                {
                    bLayerDataTemp[nLen] |= ( ( bLayerData[src--] & 3 ) << ( ( nRem - 1 ) << 1 ) );
                    nRem--;
                }

                bLayerData = bLayerDataTemp;
            }

            // getTile and drawTileRegion read plane 0 as tile numbers and plane 1 as per-tile
            // flags. A null flags plane leaves every tile unflagged.
            layerData[l][0] = bLayerMask;
            layerData[l][1] = bLayerData;
        }

        layerAttrs[l][2] = MathUtil.readShort( bLayerInfo, 0 );
        layerAttrs[l][3] = MathUtil.readShort( bLayerInfo, 2 );


        if ( false && bLayerInfo.length > 4 || false )
        {
            layerAttrs[l][4] = MathUtil.readShort( bLayerInfo, 4 );
        }

        layerAttrs[l][5] = layerAttrs[l][2] * layerSizes[0x02];
        layerAttrs[l][6] = layerAttrs[l][3] * layerSizes[0x05];

        layerRenderers[l] = renderer;

        if ( lFirst > -1 )
        {
            initCacheSize( l );
            if ( lFirst == l )
            {
                // An existing image of the right size is reused, so reloading a layer keeps its
                // image.
                if ( layerImages[l][0] == null || layerImages[l][0].getWidth() != layerAttrs[l][0x07] || layerImages[l][0].getHeight() != layerAttrs[l][0x08] )
                {
                    createCacheImage( l );
                    setFlag( l, 0x40, true );
                }
            } else
            {
                // share the cache image of another layer
                layerImages[l][0] = layerImages[lFirst][0];
                layerGraphics[l][0] = layerGraphics[lFirst][0];
            }

            // Flag 4 routes drawLayerTiles through the cache image.
            setFlag( l, 0x0004, true );

            // clearLayer has reset the flags, so 0x40 is set here only when this call created the
            // image. Dirty tracking is therefore on for a new image, or when the caller forces it.
            if ( noDirty || hasFlag( l, 0x40 ) )
            {
                setFlag( l, 0x0080, true );
            }
        }

        // -1 marks the cached tile range as empty, so the next drawLayerTiles repaints every
        // visible row: with j_first 0, -1 < 0 selects the full-redraw case.
        layerAttrs[l][0x09] = -1;
        layerAttrs[l][0x0a] = -1;
        layerAttrs[l][0x0b] = -1;
        layerAttrs[l][0x0c] = -1;
        // Both visibility slots must be 1 for drawLayerTiles to paint the layer.
        layerAttrs[l][0] = 1;
        layerAttrs[l][1] = 1;
        layerAttrs[l][0x0d] = 0;
        layerAttrs[l][0x0e] = 0;
        layerAttrs[l][0x10] = 0;
        layerAttrs[l][0x11] = 0;

        // reference 1 wraps columns, 0 clamps horizontal scroll, and any other value does neither.
        // wrap does the same for rows, and hFirst 32 mirrors the layer vertically.
        setFlag( l, 1, reference == 1 );
        setFlag( l, 0x10, reference == 0 );
        setFlag( l, 2, wrap == 1 );
        setFlag( l, 0x20, wrap == 0 );
        setFlag( l, 0x08, hFirst == 32 );
    }

    /**
     * Copies the source rectangle (sx, sy, sw, sh) of layer types' cache image to (tx, ty) on g.
     * It narrows the clip to the target rectangle and draws the whole image offset by (tx - sx, ty
     * - sy). With usingCamera, a target lying wholly off screen is skipped and the clip is also
     * narrowed to the screen. drawLayerTiles restores the clip before each call.
     */
    private static void drawLayerImage( Graphics g, int types, int sx, int sy, int sw, int sh, int tx, int ty, boolean usingCamera )
    {
        if ( false && SpriteSheet.scaled )
        {
            sx = SpriteSheet.scaleX( sx );
            sy = SpriteSheet.scaleY( sy );
            sw = SpriteSheet.scaleX( sw );
            sh = SpriteSheet.scaleY( sh );
            tx = SpriteSheet.scaleX( tx );
            ty = SpriteSheet.scaleY( ty );
        }

        final int gw = MathUtil.getScreenWidth();
        final int gh = MathUtil.getScreenHeight();

        // anchor 20: top | left
        if ( usingCamera )
        {
            if ( tx <= gw && ty <= gh && tx + sw >= 0 && ty + sh >= 0 )
            {
                if ( false )
                {
                    if ( false )
                    {
                        g.drawImageTransformed( layerImages[types][0], layerAttrs[types][0x08] - sy - sh, sx, sh, sw, 0, MathUtil.getScreenHeight() - ty - sh, tx, 20 );
                    } else
                    {
                        MathUtil.drawRegion( layerImages[types][0], sx, sy, sw, sh, 0, tx, ty, 20 );
                    }
                } else
                {
                    MathUtil.clipRect( g, tx, ty, sw, sh );
                    MathUtil.clipRect( g, 0, 0, MathUtil.getScreenWidth(), MathUtil.getScreenHeight() );

                    if ( false )
                    {
                        MathUtil.drawImageRotated( g, layerImages[types][0], sy - ty + MathUtil.getScreenHeight() - layerAttrs[types][0x08], tx - sx, 20, false );
                    } else
                    {
                        MathUtil.drawImage( g, layerImages[types][0], tx - sx, ty - sy, 20 );
                    }

                }
            }

        } else
        {
            if ( false )
            {
                if ( false )
                {
                    g.drawImageTransformed( layerImages[types][0], layerAttrs[types][0x08] - sy - sh, sx, sh, sw, 0, MathUtil.getScreenHeight() - ty - sh, tx, 20 );
                } else
                {
                    MathUtil.drawRegion( layerImages[types][0], sx, sy, sw, sh, 0, tx, ty, 20 );
                }

            } else
            {
                MathUtil.clipRect( g, tx, ty, sw, sh );

                if ( false )
                {
                    MathUtil.drawImageRotated( g, layerImages[types][0], sy - ty + MathUtil.getScreenHeight() - layerAttrs[types][0x08], tx - sx, 20, false );
                } else
                {
                    MathUtil.drawImage( g, layerImages[types][0], tx - sx, ty - sy, 20 );
                }

            }

        }

        return;
    }

    /**
     * Records the encoded audio for sound number idx. With playOnload, it builds, realizes and
     * prefetches a cached player at once and drops the bytes, so later starts reuse that player.
     * Without it, the bytes are kept and loadPlayer builds a fresh player on each bind. Null or
     * empty data and calls before initPlayers are ignored. Nothing is started here.
     */
    static void loadSound( byte[] audioData, int audioType, int idx, boolean playOnload ) throws MediaException
    {
        if ( !initialized ) return;

        if ( audioData == null || audioData.length <= 0 ) return;

        pendingData[idx] = audioData;
        pendingTypes[idx] = audioType;

        if ( playOnload )
        {
            if ( false && MathUtil.getMimeType( pendingTypes[idx] ).compareTo( "audio/x-wav" ) == 0 && isCompressed( pendingData[idx] ) )
            {
                pendingData[idx] = convertToWav( pendingData[idx] );
            }

            // If this throws, the bytes stay stored, so the sound can still be bound from them
            // later.
            loadedPlayers[idx] = SoundFactory.createPlayer( new ByteArrayInputStream( pendingData[idx] ), MathUtil.getMimeType( pendingTypes[idx] ) );

            if ( !false )
            {
                loadedPlayers[idx].realize();
                if ( !false )
                {
                    loadedPlayers[idx].prefetch();
                }
            }

            pendingData[idx] = null;
        }
    }

    /**
     * Decodes one 256-byte block starting at offset into 505 samples at outOffset. The header's
     * 16-bit predictor is written as the first sample, then each of 504 four-bit codes from offset
     * + 4 adjusts it. blockAlign 1 writes one unsigned 8-bit byte per sample and 2 writes two
     * bytes, low byte first; buildWav sizes dest to match.
     */
    static void convertAdpcm( byte[] source, byte[] dest, int offset, int outOffset, int blockAlign )
    {

        int predictor;
        byte index;
        int idx = 0;

        // Block header: the predictor sits in the first two bytes and the starting step index in
        // the third; the fourth byte is skipped.
        predictor = MathUtil.readShort( source, offset );
        index = source[offset + 2];

        // store initial predictor
        if ( blockAlign == 1 )
        {
            dest[outOffset] = (byte)(predictor >> 8);
            // Keeps the high byte and inverts its top bit, turning signed into unsigned 8-bit.
            // Predictor 0x1234 gives 0x12, then 0x92; -256 gives 0xFF, then 0x7F.
            dest[outOffset] = (byte)( ( ( dest[outOffset] & 127 ) | ( ( dest[outOffset] ^ 255 ) & 128 ) ) );
            outOffset++;
        }

        if ( blockAlign == 2 )
        {
            dest[outOffset++] = (byte)( predictor & 255 );
            dest[outOffset++] = (byte)(predictor >> 8);
        }

        int i, b, code, sign;
        int nOffset2 = offset + 4;

        // 8 * 63 = 504 codes, two per byte, so 252 data bytes follow the 4-byte header.
        i = 8 * 63;

        // interpolate samples
        b = 0;
        code = 0;
        while ( i > 0 )
        {
            // Low nibble first, then the high nibble of the same byte; b toggles between the two.
            if ( b == 0 )
            {
                code = source[nOffset2];
                nOffset2++;
                idx = ( code & 15 );

            } else
            {
                idx = ( ( code >> 4 ) & 15 );
            }

            b = ( b + 1 ) & 1;

            // Bit 3 is the sign and bits 0..2 scale the step.
            sign = ( idx & 8 );
            idx &= 7;

            // diff is step/8, plus step, step/2 and step/4 for bits 2, 1 and 0. Example: at index
            // 0 (step 7), code 5 gives 0 + 7 + 1 = 8, so the predictor rises by 8 and the index
            // moves by indexAdjust[5] = 4.
            int diff = ( (int)stepTable[index] ) >> 3;

            if ( ( idx &= 7 ) != 0 )
            {
                if ( ( idx & 4 ) != 0 ) diff += (int)stepTable[index];
                if ( ( idx & 2 ) != 0 ) diff += ( (int)stepTable[index] ) >> 1;
                if ( ( idx & 1 ) != 0 ) diff += ( (int)stepTable[index] ) >> 2;
            }

            if ( sign != 0 )
            {
                predictor -= diff;
            } else
            {
                predictor += diff;
            }

            // Clamps to the signed 16-bit range.
            if ( predictor > 32767 )
            {
                predictor = 32767;
            } else if ( predictor < -32768 )
            {
                predictor = -32768;
            }

            index += (int)indexAdjust[idx];

            if ( index < 0 )
            {
                index = 0;
            }

            if ( index > 88 )
            {
                index = 88;
            }

            if ( blockAlign == 1 )
            {
                dest[outOffset] = (byte)(predictor >> 8);
                dest[outOffset] = (byte)( ( ( dest[outOffset] & 127 ) | ( ( dest[outOffset] ^ 255 ) & 128 ) ) );
                outOffset++;
            } else
            {
                dest[outOffset++] = (byte)( predictor & 255 );
                dest[outOffset++] = (byte)(predictor >> 8);
            }

            i--;
        }

        return;
    }

    /**
     * Base of an entry in commandQueue: seven entries of five ints per player.
     */
    private static final int queueIndex( int player, int slot )
    {
        return player * 7 * 5 + slot * 5;
    }

    /**
     * Queues a command without arguments; -1 fills the four argument fields.
     */
    private static final void queueCommand( int player, int command )
    {
        enqueueCommand( player, command, -1, -1, -1, -1 );
    }

    static void setVolume( int player, int volume )
    {
        if ( !initialized ) return;

        if ( players[player] == null ) return;

        try
        {
            if ( players[player] != null && false )
            {
                VolumeControl volCTL = (VolumeControl)( (ServiceProvider)players[player] ).getService( "VolumeControl" );
                volCTL.setLevel( masterVolume * volume * 100 / ( 100 * 100 ) );
            }
        } catch ( Exception e ) {}
    }

    static void setPlaybackTime( int type, int idx )
    {
        if ( false )
            if ( initialized )
                if ( type >= 0 )
                    playbackTimes[type] = idx;
    }

    /**
     * Passes bpm to readSlot of the service the player registers under TempoControl. Returns false
     * before initPlayers or when there is no such service; the slot must hold a player.
     */
    static boolean setTempo( int idx, int bpm )
    {
        DataSource tempoCTL = null;

        if ( !initialized )
            return false;

        tempoCTL = (DataSource)( (ServiceProvider)players[idx] ).getService( "TempoControl" );

        if ( tempoCTL != null )
        {
            tempoCTL.readSlot( bpm );
            return true;
        }

        return false;
    }

    /**
     * True when any bit of flag is set in the layer's flag word, which is what makes the combined
     * masks 0x111 and 0x122 work.
     */
    private static final boolean hasFlag( int l, int flag )
    {
        return ( layerAttrs[l][0x0f] & flag ) != 0;
    }

    /**
     * Converts between the caller's Y and the stored Y of a vertically flipped layer as
     * pixelHeight - screenHeight - y, which is its own inverse. Example: with a 480-pixel map and
     * a 320-pixel screen, y 40 gives 120, and 120 gives 40.
     */
    private static final int mirrorOffset( int l, int y )
    {
        if ( hasFlag( l, 0x0008 ) )
            return layerAttrs[l][6] - layerSizes[1] - y;
        else
            return y;
    }

    /**
     * Reads cell (x, y) of plane type at the row-major position columns * y + x. x2 asks for an
     * unsigned 16-bit value instead of a byte.
     */
    private static int readPixel( int l, int type, int x, int y, boolean x2 )
    {
        int ret;

        if ( false )
        {
            int tileX = x / tileParams[2];
            int tileY = y / tileParams[3];
            int pixelX = x % tileParams[2];
            int pixelY = y % tileParams[3];

            int index = tileX + tileY * tileParams[0];

            int offset = tileOffsets[index << 1] * pixelY + pixelX;

            if ( x2 )
            {
                ret = ( MathUtil.readShort( tileData[l][index][type], offset << 1 ) & 0xffff );
            } else
            {
                ret = ( tileData[l][index][type][offset] & 0xff );
            }
        } else
        {
            ret = readSample( l, type, layerAttrs[l][2] * y + x, x2 );
        }

        return ret;
    }

    /**
     * Draws layer l to g with its top-left at (clipX, clipY); with l of -1 it draws every layer in
     * index order except secondaryLayer. A layer without flag 4 paints its visible tiles straight
     * onto g. A cached layer first repaints into its cache image only the rows and columns that
     * became visible since the range stored in attrs 0x09..0x0c. It then copies the screen-sized
     * window out of the wrapping cache in one to four pieces. A null g only refreshes the cache.
     */
    static void drawLayerTiles( Graphics g, int clipX, int clipY, int l )
    {
        if ( !ready )
            return;

        int w = layerSizes[0], h = layerSizes[1];

        if ( l == -1 )
        {
            for ( int i = 0; i < layerCount; i++ )
            {
                // the secondary layer is drawn together with the focused one
                if ( i != secondaryLayer )
                {
                    drawLayerTiles( g, clipX, clipY, i );
                }
            }
        } else
        {
            int[] attrs = layerAttrs[l];

            // clearLayer zeroes these slots and setLayerData sets both to 1, so a cleared layer is
            // skipped.
            if ( attrs[0] != 1 || attrs[1] != 1 )
                return;

            int x = attrs[0x0d] + attrs[0x10]; // scrollX + offsetX
            int y = attrs[0x0e] + attrs[0x11]; // scrollY + offsetY

            // layer drawn through its cache image
            if ( hasFlag( l, 4 ) )
            {
                int _cx, _cy, _cw, _ch;

                if ( MathUtil.hasClip( g ) )
                {
                    _cx = MathUtil.getClipX( g );
                    _cy = MathUtil.getClipY( g );
                    _cw = MathUtil.getClipWidth( g );
                    _ch = MathUtil.getClipHeight( g );
                } else
                {
                    _cx = 0;
                    _cy = 0;
                    _cw = 0;
                    _ch = 0;
                }

                // reset the dirty rectangles
                if ( hasFlag( l, 0x80 ) )
                    dirtyCount = 0;

                if ( false && hasFlag( l, 0x0100 ) )
                {
                    realignLayer( l );
                } else
                {

                    int i_first;
                    int i_last;
                    int j_first;
                    int j_last;

                    if ( false )
                    {

                        i_first = x >> layerSizes[0x03];
                        j_first = y >> layerSizes[0x06];

                        i_last = ( layerSizes[0] + x ) >> layerSizes[0x03];

                        j_last = ( layerSizes[1] + y ) >> layerSizes[0x06];
                    } else
                    {
                        // Negative positions are pulled one tile further left before the
                        // truncating division, so the first tile is at or left of the visible
                        // edge: -5 with 16-pixel tiles gives -21 / 16 = -1.
                        int tx = x < 0 ? x - layerSizes[0x02] : x;
                        int ty = y < 0 ? y - layerSizes[0x05] : y;

                        i_first = tx / layerSizes[0x02];
                        j_first = ty / layerSizes[0x05];

                        // The cache holds cacheWidth / tileWidth tiles, e.g. 256 / 16 = 16, so the
                        // range runs from i_first to i_first + 15.
                        i_last = ( attrs[7] / layerSizes[0x02] ) + i_first - 1;
                        j_last = ( attrs[8] / layerSizes[0x05] ) + j_first - 1;
                    }

                    // rows that still have to be drawn into the cache
                    int rowEnd, rowStart;

                    // Same rows as cached: nothing to draw. Scrolled up, with neither end below
                    // the cached one: rows j_first to the old first row - 1, or all rows when
                    // nothing overlaps. Cached range entirely above: all rows. Otherwise scrolled
                    // down: the old last row + 1 to j_last. Example: cached rows 3..22, now 4..23,
                    // gives rows 23..23.
                    if ( attrs[0x0a] == j_first && attrs[0x0c] == j_last )
                    {
                        rowEnd = 0;
                        rowStart = 0;
                    } else if ( attrs[0x0a] >= j_first && attrs[0x0c] >= j_last )
                    {
                        if ( attrs[0x0a] > j_last )
                        {
                            rowEnd = j_last;
                            rowStart = j_first;
                        } else
                        {
                            rowEnd = attrs[0x0a] - 1;
                            rowStart = j_first;
                        }
                    } else if ( attrs[0x0c] < j_first )
                    {
                        rowEnd = j_last;
                        rowStart = j_first;
                    } else
                    {
                        rowStart = attrs[0x0c] + 1;
                        rowEnd = j_last;
                    }

                    // The column range changed, so the new columns are painted, but only over rows
                    // that the row pass below will not repaint.
                    if ( attrs[0x09] != i_first || attrs[0x0b] != i_last )
                    {
                        // columns that still have to be drawn into the cache
                        int colEnd, colStart;

                        // Same case split as for rows; cached columns 5..20, now 6..21, gives
                        // column 21 only.
                        if ( attrs[0x09] >= i_first && attrs[0x0b] >= i_last )
                        {
                            if ( attrs[0x09] > i_last )
                            {
                                colEnd = i_last;
                                colStart = i_first;
                            } else
                            {
                                colEnd = attrs[0x09] - 1;
                                colStart = i_first;
                            }
                        } else if ( attrs[0x0b] < i_first )
                        {
                            colEnd = i_last;
                            colStart = i_first;
                        } else
                        {
                            colStart = attrs[0x0b] + 1;
                            colEnd = i_last;
                        }

                        // height, like every count passed to drawTileRegion, is last minus first,
                        // one less than the number of tiles drawn. Subtracting the new rows leaves
                        // -1 when all rows are new, which skips the column pass.
                        int height = j_last - j_first;
                        int y_off;

                        if ( attrs[0x0a] == j_first && attrs[0x0c] == j_last )
                        {
                            y_off = j_first;
                        } else if ( attrs[0x0a] >= j_first && attrs[0x0c] >= j_last )
                        {
                            // The new rows are at the top, so the column pass starts below them.
                            y_off = rowEnd - rowStart + 1 + j_first;
                            height -= rowEnd - rowStart + 1;
                        } else
                        {
                            y_off = j_first;
                            height -= rowEnd - rowStart + 1;
                        }

                        if ( height >= 0 )
                            drawTileRegion( layerGraphics[l][0], l, colStart, y_off, colEnd - colStart, height, 0, 0 );

                        // Storing the ranges lets the next call draw only the difference.
                        attrs[0x09] = i_first;
                        attrs[0x0b] = i_last;
                    }

                    if ( attrs[0x0a] != j_first || attrs[0x0c] != j_last )
                    {
                        // Row pass across the whole cached width.
                        drawTileRegion( layerGraphics[l][0], l, i_first, rowStart, i_last - i_first, rowEnd - rowStart, 0, 0 );
                        attrs[0x0a] = j_first;
                        attrs[0x0c] = j_last;
                    }
                }

                if ( g != null )
                {
                    int srcX;
                    boolean clipToScreen;

                    // The layer neither wraps nor clamps horizontally. A window beyond the map is
                    // held at the map edge, the target moves by the overhang, and the screen clip
                    // is added. Example: x = -20 copies from source 0 to clipX + 20.
                    if ( !hasFlag( l, 0x111 ) )
                    {
                        if ( x < 0 )
                        {
                            srcX = 0;
                            clipX -= x;
                            clipToScreen = true;
                        } else if ( x > attrs[5] - w )
                        {
                            clipX -= x - ( attrs[5] - w );
                            srcX = attrs[5] - w;
                            clipToScreen = true;
                        } else
                        {
                            clipToScreen = false;
                            srcX = x;
                        }
                    } else
                    {
                        // The axis wraps or clamps, so a negative position is brought into range
                        // by whole cache widths; positions are taken modulo the cache size below.
                        for ( srcX = x; srcX < 0; srcX += attrs[7] ) {}
                        clipToScreen = false;
                    }

                    if ( !hasFlag( l, 0x122 ) )
                    {
                        if ( y < 0 )
                        {
                            clipToScreen = true;
                            clipY -= y;
                            y = 0;
                        } else if ( y > attrs[6] - h )
                        {
                            clipY -= y - ( attrs[6] - h );
                            y = attrs[6] - h;
                            clipToScreen = true;
                        }
                    } else
                    {
                        for ( ; y < 0; y += attrs[8] ) {}
                    }

                    // Window start and end inside the cache. ex > sx means the window does not
                    // cross the right edge, and because the cache is wider than the screen, ex
                    // never equals sx. Example: cache 256, srcX 250, width 240 gives sx 250 and ex
                    // 234, so 6 pixels come from 250..256 and 234 from 0..234.
                    int sx = srcX % attrs[7];
                    int sy = y % attrs[8];
                    int ex = ( srcX + w ) % attrs[7];
                    int ey = ( y + h ) % attrs[8];

                    // the cache wraps around, so draw up to four parts
                    MathUtil.setClip( g, _cx, _cy, _cw, _ch );
                    if ( ex > sx )
                    {
                        if ( ey > sy )
                        {
                            drawLayerImage( g, l, sx, sy, w, h, clipX, clipY, clipToScreen );
                        } else
                        {
                            drawLayerImage( g, l, sx, sy, w, h - ey, clipX, clipY, clipToScreen );
                            MathUtil.setClip( g, _cx, _cy, _cw, _ch );
                            drawLayerImage( g, l, sx, 0, w, ey, clipX, h - ey + clipY, clipToScreen );
                        }
                    } else if ( ey > sy )
                    {
                        drawLayerImage( g, l, sx, sy, w - ex, h, clipX, clipY, clipToScreen );
                        MathUtil.setClip( g, _cx, _cy, _cw, _ch );
                        drawLayerImage( g, l, 0, sy, ex, h, w - ex + clipX, clipY, clipToScreen );
                    } else
                    {
                        drawLayerImage( g, l, sx, sy, w - ex, h - ey, clipX, clipY, clipToScreen );
                        MathUtil.setClip( g, _cx, _cy, _cw, _ch );
                        drawLayerImage( g, l, sx, 0, w - ex, ey, clipX, h - ey + clipY, clipToScreen );
                        MathUtil.setClip( g, _cx, _cy, _cw, _ch );
                        drawLayerImage( g, l, 0, sy, ex, h - ey, w - ex + clipX, clipY, clipToScreen );
                        MathUtil.setClip( g, _cx, _cy, _cw, _ch );
                        drawLayerImage( g, l, 0, 0, ex, ey, w - ex + clipX, h - ey + clipY, clipToScreen );
                    }
                    MathUtil.setClip( g, _cx, _cy, _cw, _ch );
                }
            } else if ( g != null )
            {
                // Paints straight to g: enough tiles to cover the screen from the first visible
                // one, shifted by the part-tile scroll.
                int i_first;
                int colCount;
                int j_first;
                int rowCount;
                int offsX;
                int offsY;

                if ( false )
                {
                    i_first = x >> layerSizes[0x03];
                    j_first = y >> layerSizes[0x06];

                    int cols = w >> layerSizes[0x03];
                    colCount = ( ( cols << layerSizes[0x03] ) < w ) ? cols + 1 : cols;

                    int rows = h >> layerSizes[0x06];
                    rowCount = ( ( rows << layerSizes[0x06] ) < h ) ? rows + 1 : rows;

                    offsX = ( i_first << layerSizes[0x03] ) - x;
                    offsY = ( j_first << layerSizes[0x06] ) - y;
                } else
                {
                    int tx = x < 0 ? x - layerSizes[0x02] : x;
                    int ty = y < 0 ? y - layerSizes[0x05] : y;

                    i_first = tx / layerSizes[0x02];
                    j_first = ty / layerSizes[0x05];

                    // colCount is the tile count rounded up, and drawTileRegion draws one more
                    // than it is given, which covers the partly visible tile at the far edge.
                    // Example: x 37 with 16-pixel tiles on a 240-pixel screen starts at tile 2 at
                    // offset -5 with colCount 15, so 16 tiles span -5..251.
                    int cols = w / layerSizes[0x02];
                    colCount = ( layerSizes[0x02] * cols < w ) ? cols + 1 : cols;

                    int rows = h / layerSizes[0x05];
                    rowCount = ( layerSizes[0x05] * rows < h ) ? rows + 1 : rows;

                    offsX = layerSizes[0x02] * i_first - x;
                    offsY = layerSizes[0x05] * j_first - y;
                }

                drawTileRegion( g, l, i_first, j_first, colCount, rowCount, offsX + clipX, offsY + clipY );
            }
        }
    }

    /**
     * Loads entry soundNumber of the pack file and records it under that sound number; playOnLoad
     * builds the cached player. Negative numbers and calls before initPlayers are ignored.
     */
    static void loadSoundFile( String filename, int soundNumber, boolean playOnLoad ) throws MediaException
    {
        if ( !initialized ) return;

        if ( soundNumber < 0 ) return;

        // Opens the pack, and MathUtil.lastEntryType is then read right after loadChunk. That
        // is why the two calls stay in this order.
        MathUtil.openPack( filename );

        loadSound( MathUtil.loadChunk( soundNumber ), MathUtil.lastEntryType, soundNumber, playOnLoad );
    }

    /**
     * Copies the oldest entry of slot idx into out[0..4] and removes it; out[5] receives the count
     * before removal. Cancelled entries come out with command 0.
     */
    private static void dequeueInto( int idx, int[] out )
    {
        out[5] = queueCount[idx];

        int index = 0;

        if ( queueCount[idx] > 0 )
        {
            index = queueIndex( idx, queueHead[idx] );

            int i = 0;
            while ( i < 5 )
            {
                out[i++] = commandQueue[index++];
            }

            // The head advances around the ring of seven.
            queueHead[idx] = wrapIndex( queueHead[idx] + 1 );
            queueCount[idx]--;
        }
    }

    /**
     * Queues a stop for slot idx. enqueue marks any earlier pending stop of the slot as cancelled,
     * so only the newest one runs.
     */
    static final void cancelTrack( int idx )
    {
        queueCommand( idx, 4 );
        if ( false )
        {
            resetChannel( idx, true );
        }
    }

    /**
     * Reads plane type at a linear position. With x2 it reads two bytes at position * 2 as
     * 0..65535; otherwise one byte as 0..255, where 255 marks an empty cell for drawTileRegion.
     */
    private static int readSample( int l, int type, int position, boolean x2 )
    {
        int ret;

        {
            if ( false )
            {
                int cols = layerAttrs[l][2];

                int tileX = position % cols;
                int tileY = position / cols;

                ret = readPixel( l, type, tileX, tileY, x2 );
            } else
            {
                if ( x2 )
                {
                    ret = ( MathUtil.readShort( layerData[l][type], position << 1 ) & 0xffff );
                } else
                {
                    if ( false && type == 1 )
                    {
                        ret = ( ( layerData[l][type][position >> 2] >> ( ( position & 3 ) << 1 ) ) & 3 );
                    } else
                    {
                        ret = layerData[l][type][position] & 0xff;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Takes the class lock shared with enqueueSync, so the sound thread does not read an entry
     * while another thread is writing one.
     */
    private static synchronized void dequeueSync( int idx, int[] out )
    {
        dequeueInto( idx, out );
    }

    /**
     * Paints tiles from column firstTileIdx and row firstRow, colCount + 1 columns by rowCount + 1
     * rows, starting at (dx, dy). For a cached layer, each tile lands at its map pixel position
     * modulo the cache size, so the cache is a ring in both directions. Wrapping axes fold indices
     * back into the map, and axes that neither wrap nor clamp drop tiles outside it. Cells of
     * value 255 stay unpainted and the flag plane supplies each tile's transform. With flag 0x80,
     * the painted area is recorded as dirty rectangles.
     */
    private static void drawTileRegion(
            Graphics g,
            int l,
            int firstTileIdx,
            int firstRow,
            int colCount,
            int rowCount,
            int dx,
            int dy )
    {

        final boolean useCache = hasFlag( l, 0x4 );
        final boolean wrapX = hasFlag( l, 0x1 );
        final boolean wrapY = hasFlag( l, 0x2 );
        final int columns = layerAttrs[l][2];
        final int rows = layerAttrs[l][3];
        final int tileW = layerSizes[0x02];
        final int tileH = layerSizes[0x05];
        final int totalTiles = columns * rows;

        // optional border around the map
        int borderColor;
        int borderSize;
        int borderTop;
        int borderLeft;
        int totalRows;
        int totalCols;

        if ( false && layerBounds[l] != null )
        {
            borderLeft = layerBounds[l][0];
            int borderRight = layerBounds[l][1];
            borderTop = layerBounds[l][2];
            int borderBottom = layerBounds[l][3];
            borderColor = layerBounds[l][4];

            borderSize = borderRight + borderLeft + ( borderBottom + borderTop );
            totalRows = borderTop + borderBottom + rows;
            totalCols = borderLeft + borderRight + columns;
        } else
        {
            borderColor = 0;
            borderSize = 0;
            borderTop = 0;
            borderLeft = 0;
            totalRows = rows;
            totalCols = columns;
        }

        if ( false && useCache )
        {
            SpriteSheet.setScreenSize( layerAttrs[l][0x07], layerAttrs[l][0x08] );
        }

        int _cx = 0, _cy = 0, _ch = 0, _cw = 0;

        if ( false )
        {
            _cx = MathUtil.getClipX( g );
            _cy = MathUtil.getClipY( g );
            _cw = MathUtil.getClipWidth( g );
            _ch = MathUtil.getClipHeight( g );
        }

        // position inside the wrapping cache image
        if ( useCache )
        {
            if ( false )
            {
                dx += ( firstTileIdx << layerSizes[0x03] ) % layerAttrs[l][0x07];
                dy += ( firstRow << layerSizes[0x06] ) % layerAttrs[l][0x08];
            } else
            {
                // Example: with 16-pixel tiles, a 256-pixel cache and column 20, 320 % 256 = 64. A
                // negative column such as -1 gives -16, and 256 is added below.
                dx += ( tileW * firstTileIdx ) % layerAttrs[l][0x07];
                dy += ( tileH * firstRow ) % layerAttrs[l][0x08];
            }
            if ( dx < 0 ) dx += layerAttrs[l][0x07];
            if ( dy < 0 ) dy += layerAttrs[l][0x08];
        }

        if ( wrapX )
        {
            // Folds the column into the map: -3 in a 40-column map becomes 37.
            while ( firstTileIdx < 0 )
                firstTileIdx += totalCols;
            while ( firstTileIdx >= totalCols )
                firstTileIdx -= totalCols;
        } else if ( !hasFlag( l, 0x0010 ) )
        {
            if ( firstTileIdx < 0 )
            {
                dx -= firstTileIdx * tileW;
                colCount += firstTileIdx;
                // The shifted start may pass the cache's right edge, in which case it restarts at
                // 0.
                if ( useCache && dx >= layerAttrs[l][0x07] )
                {
                    dx = firstTileIdx = 0;
                } else
                {
                    firstTileIdx = 0;
                }
            }
            // Cuts the count so the last column is at most totalCols - 1: first 30 with count 10
            // in 40 columns becomes count 9, covering columns 30..39.
            if ( firstTileIdx + colCount >= totalCols )
                colCount = ( totalCols - firstTileIdx - 1 );
            // No part of the region lies inside the map.
            if ( colCount < 0 )
            {
                if ( false )
                {
                    SpriteSheet.setScreenSize( MathUtil.getScreenWidth(), MathUtil.getScreenHeight() );
                }
                return;
            }
        }

        if ( wrapY )
        {
            while ( firstRow < 0 )
                firstRow += totalRows;
            while ( firstRow >= totalRows )
                firstRow -= totalRows;

        } else if ( !hasFlag( l, 0x0020 ) )
        {

            if ( firstRow < 0 )
            {
                // Rows are trimmed the same way as columns.
                dy -= firstRow * tileH;
                rowCount += firstRow;
                if ( useCache && dy >= layerAttrs[l][0x08] )
                {
                    dy = firstRow = 0;
                } else
                {
                    firstRow = 0;
                }
            }
            if ( firstRow + rowCount >= totalRows )
            {
                rowCount = ( ( totalRows - firstRow ) - 1 );
            }

            if ( rowCount < 0 )
            {
                if ( false )
                {
                    SpriteSheet.setScreenSize( MathUtil.getScreenWidth(), MathUtil.getScreenHeight() );
                }
                return;
            }
        }

        int tilePaletteMask = ( 1 << layerAttrs[l][4] ) - 1;
        int curDy = dy;
        int curDx = dx;

        // The post-decrement tests draw rowCount + 1 rows, and inside each row colsLeft + 1
        // columns.
        while ( rowCount-- >= 0 )
        {
            int col = firstTileIdx;
            int colsLeft = colCount;
            curDx = dx;

            while ( colsLeft-- >= 0 )
            {
                int tileIdx;

                if ( false && borderSize != 0 )
                {
                    if ( col >= borderLeft && col < columns + borderLeft && firstRow >= borderTop && firstRow < rows + borderTop )
                    {
                        tileIdx = col - borderLeft + ( firstRow - borderTop ) * columns;
                    } else if ( borderColor != 0 )
                    {
                        MathUtil.setColor( g, borderColor );
                        MathUtil.fillRect( g, curDx, curDy, tileW, tileH );
                        tileIdx = totalTiles;
                    } else if ( false )
                    {
                        MathUtil.setColor( g, 0xff0000ff );
                        MathUtil.fillRect( g, curDx, curDy, tileW, tileH );
                        MathUtil.setColor( g, 0xff000000 );
                        MathUtil.drawRect( g, curDx, curDy, tileW - 1, tileH - 1 );
                        tileIdx = totalTiles;
                    } else
                    {
                        tileIdx = totalTiles;
                    }
                } else
                {
                    // Row-major cell index; totalCols equals columns here.
                    tileIdx = firstRow * totalCols + col;
                }

                if ( tileIdx < totalTiles )
                {
                    int _tile;
                    boolean isNullTile;

                    if ( false && tileRenderers[l] != null )
                    {
                        _tile = readSample( l, 0, tileIdx, true );
                        isNullTile = ( _tile == 65535 );

                        if ( !isNullTile )
                        {
                            layerRenderers[l] = tileRenderers[l][_tile & tilePaletteMask];
                            _tile >>= layerAttrs[l][4];
                        }
                    } else if ( false )
                    {
                        _tile = readSample( l, 0, tileIdx, true );
                        isNullTile = ( _tile == 65535 );
                    } else
                    {
                        _tile = getTileIndex( l, 0, tileIdx );
                        // 255 marks an empty cell, which is left unpainted.
                        isNullTile = ( _tile == 255 );
                    }

                    if ( !isNullTile )
                    {
                        // Flags default to 0 when the layer has no flags plane; they are passed as
                        // the paint transform.
                        int flags = ( getTileBytes( l, 1, tileIdx ) == null ) ? ( 0 ) : ( getTileIndex( l, 1, tileIdx ) );

                        if ( false )
                        {
                            MathUtil.clipRect( g, curDx, curDy, tileW, tileH );
                        }

                        // Tile mode 0 paints a single module at the cell's top-left; other modes
                        // paint an animation frame.
                        if ( layerRenderers[l].getTileMode() == 0 )
                        {
                            layerRenderers[l].paintModule( g, _tile, curDx, curDy, flags );
                        } else
                        {
                            // flipped tiles are anchored at the opposite edge
                            int tmpx = ( ( flags & 1 ) != 0 ) ? ( curDx + tileW ) : ( curDx );
                            int tmpy = ( ( flags & 2 ) != 0 ) ? ( curDy + tileH ) : ( curDy );

                            layerRenderers[l].paintFrame( g, _tile, tmpx, tmpy, flags );
                        }

                        // overlay the secondary layer on the focused one
                        if ( l == focusedLayer && secondaryLayer > 0 )
                        {
                            int tile2;
                            boolean isNullTile2;

                            // The secondary layer is read at the focused layer's linear index, so
                            // its cells line up only when both layers have the same column count.
                            if ( false )
                            {
                                tile2 = readSample( secondaryLayer, 0, tileIdx, true );
                                isNullTile2 = ( tile2 == 65535 );
                            } else
                            {
                                tile2 = getTileIndex( secondaryLayer, 0, tileIdx );
                                isNullTile2 = ( tile2 == 255 );
                            }

                            if ( !isNullTile2 )
                            {
                                int flags2;
                                if ( getTileBytes( secondaryLayer, 1, tileIdx ) != null )
                                {
                                    flags2 = getTileIndex( secondaryLayer, 1, tileIdx );
                                } else
                                {
                                    flags2 = 0;
                                }

                                // A frame-mode secondary renderer contributes the first module of
                                // the frame.
                                if ( layerRenderers[secondaryLayer].getTileMode() != 0 )
                                {
                                    tile2 = layerRenderers[secondaryLayer].getFrameModule( tile2, 0 );
                                }

                                if ( blendMode != 2 && blendMode != 3 )
                                {
                                    if ( blendMode == 1 )
                                    {
                                        layerRenderers[secondaryLayer].paintModule( g, tile2, curDx, curDy, flags2 );
                                    }
                                }
                                else
                                {
                                    layerRenderers[secondaryLayer].paintBlended( g, tile2, layerImages[l][0], blendMode, curDx, curDy, tileW, tileH, flags2 );
                                }
                            }
                        }

                        if ( false )
                        {
                            MathUtil.setClip( g, _cx, _cy, _cw, _ch );
                        }
                    }
                }

                // A non-wrapping layer ends the row at the map's last column; a wrapping one
                // continues from column 0.
                curDx += tileW;
                col++;
                if ( col >= totalCols )
                {
                    if ( !wrapX )
                        break;
                    col = 0;
                }

                // The cache width is a whole number of tiles, so x returns exactly to 0 at the
                // cache's right edge.
                if ( useCache && curDx >= layerAttrs[l][7] )
                    curDx = 0;
            }

            // Rows step the same way as columns.
            curDy += tileH;
            firstRow++;
            if ( firstRow >= totalRows )
            {
                if ( !wrapY )
                    break;
                firstRow = 0;
            }

            if ( useCache && curDy >= layerAttrs[l][8] )
                curDy = 0;
        }

        // mark the drawn area of the cache as dirty
        if ( hasFlag( l, 0x80 ) )
        {
            // After the loops, curDx and curDy hold where the last row ended. If that is past the
            // start, the painted span did not wrap: its width is curDx and there is no wrapped
            // part. Otherwise the span runs to the cache edge, and the wrapped part from 0 is
            // curDx wide.
            int fillW, fillH;

            if ( curDx > dx )
            {
                fillW = curDx;
                curDx = 0;
            } else
            {
                fillW = layerAttrs[l][0x07];
            }

            if ( curDy > dy )
            {
                fillH = curDy;
                curDy = 0;
            } else
            {
                fillH = layerAttrs[l][0x08];
            }

            // Up to four rectangles: 0 is the main span, 1 the part wrapped to the left edge, 2
            // the part wrapped to the top, 3 the corner. Example: in a 256-pixel cache with dx
            // 224, four 16-pixel columns end at curDx 32, giving x 224 width 32 and x 0 width 32.
            for ( int k = 0; k < 4; k++ )
            {
                if ( ( k == 1 || k == 3 ) && curDx == 0 ) continue;
                if ( ( k == 2 || k == 3 ) && curDy == 0 ) continue;

                addDirtyRect( l,
                               ( k == 0 || k == 2 ) ? ( dx ) : ( 0 ),
                               ( k == 0 || k == 1 ) ? ( dy ) : ( 0 ),
                               ( k == 0 || k == 2 ) ? ( fillW - dx ) : ( curDx ),
                               ( k == 0 || k == 1 ) ? ( fillH - dy ) : ( curDy ) );
            }
        }

        if ( false )
        {
            SpriteSheet.setScreenSize( MathUtil.getScreenWidth(), MathUtil.getScreenHeight() );
        }
    } // drawTileRegion

    /**
     * Takes the next command through the synchronized path.
     */
    private static void dequeueNext( int idx, int[] out )
    {

        if ( false )
        {
            dequeueInto( idx, out );
        } else
        {
            dequeueSync( idx, out );
        }
    }

    /**
     * Builds the cached player for soundTrack from the pack file but does not start it; play
     * queues the start.
     */
    static final void playSound( String filename, int soundTrack ) throws MediaException
    {
        loadSoundFile( filename, soundTrack, true );
    }

    /**
     * Decodes to an 8-bit mono PCM wave; see buildWav.
     */
    static byte[] convertToWav( byte[] a )
    {
        return buildWav( a, 1 );
    }

    /**
     * Maps an entry index onto 0..6 of the seven-entry ring; 8 becomes 1 and -1 becomes 6.
     */
    private static final int wrapIndex( int index )
    {
        while ( index >= 7 )
            index -= 7;
        while ( index < 0 )
            index += 7;
        return index;
    }

    /**
     * Allocates the slot tables and the per-sound tables for trackCount sound numbers, empties
     * both command rings, sets masterVolume to 100 and sets initialized. It then starts the sound
     * thread last, after every table it reads exists. Every other sound method depends on this
     * having run.
     */
    static void initPlayers( int trackCount )
    {
        if ( maxPlayers > 1 && false )
        {
        }

        players = new Player[maxPlayers];

        loadedPlayers = new Player[trackCount];

        currentSound = new int[maxPlayers];
        currentOffset = new int[maxPlayers];
        playerStates = new int[maxPlayers];
        playerVolumes = new int[maxPlayers];
        loopLimits = new int[maxPlayers];

        // Two slots of seven five-int entries: 70 ints.
        commandQueue = new int[maxPlayers * 7 * 5];
        queueHead = new int[maxPlayers];
        queueCount = new int[maxPlayers];
        // Five command fields plus the pre-dequeue count.
        commandBuffer = new int[6];

        if ( false )
        {
            volumeEnvelopes = new int[maxPlayers * 3];
            panEnvelopes = new int[maxPlayers * 3];
            effectParams = new int[maxPlayers * 16 * 9];
            effectMask = new int[maxPlayers];
            volumeChanged = new boolean[maxPlayers];

            if ( false )
            {
                fadeStates = new int[maxPlayers];
            }

            for ( int i = 0; i < maxPlayers; i++ )
            {
                int j, k;

                effectMask[i] = 0;
                volumeEnvelopes[i * 3 + 0] = 0;
                panEnvelopes[i * 3 + 0] = 0;
                volumeChanged[i] = false;

                for ( j = 0; j < 16; j++ )
                {
                    k = ( i * 16 + j ) * 9;
                    effectParams[k + 0] = 0;
                    effectParams[k + 3] = 127;
                }

                if ( false )
                {
                    fadeStates[i] = 0;
                }
            }
        }

        for ( int i = 0; i < maxPlayers; i++ )
        {
            // -1 marks the slot as empty.
            currentSound[i] = -1;
            queueHead[i] = 0;
            queueCount[i] = 0;
        }

        playerCount = trackCount;
        pendingData = new byte[playerCount][];
        pendingTypes = new int[playerCount];

        if ( false )
        {
            pendingNames = new String[playerCount];
        }

        if ( false )
        {
            playbackTimes = new int[playerCount];
            startTimes = new long[maxPlayers];
        }

        masterVolume = 100;
        initialized = true;

        instance = new SoundManager();
        thread = new Thread( instance );
        thread.start();

        return;
    }

    /**
     * True when the sound has stored bytes or a cached player. False for numbers past the tables
     * and before initPlayers.
     */
    static boolean isLoaded( int sound )
    {
        if ( pendingData != null && sound < pendingData.length
                && pendingData[sound] != null )
            return true;

        if ( loadedPlayers != null && sound < loadedPlayers.length
                && loadedPlayers[sound] != null )
            return true;

        return false;
    }

    /**
     * Forgets the bytes and closes the cached player of sound type, then marks every slot bound to
     * it as empty and drops the slot's player reference. currentSound keeps its value; state 0 is
     * what makes loadPlayer bind the sound again later.
     */
    static void unloadSound( int type )
    {
        if ( initialized ) if ( type >= 0 )
        {
            pendingData[type] = null;
            if ( false )
                pendingNames[type] = null;

            if ( loadedPlayers != null && loadedPlayers[type] != null )
                loadedPlayers[type].close();

            loadedPlayers[type] = null;

            for ( int i = 0; i < maxPlayers; i++ )
            {
                if ( type == getCurrentSound( i ) )
                {
                    playerStates[i] = 0;
                    players[i] = null;
                }
            }

            // free some memory
            MathUtil.collectGarbage();
        }
    }

    /**
     * Reports the slot's level relative to masterVolume as level * 100 / masterVolume; 25 with a
     * master of 50 gives 50. An empty slot, a missing control or any other failure returns 0.
     */
    static int getVolume( int idx )
    {
        int ret = 0;

        if ( !initialized )
        {
            return 0;
        }

        try
        {
            if ( players[idx] == null )
                return 0;

            VolumeControl vc = (VolumeControl)( (ServiceProvider)players[idx] ).getService( "VolumeControl" );
            ret = ( vc.getLevel() * 100 * 100 ) / ( masterVolume * 100 );
        } catch ( Exception e ) {}

        return ret;
    }

    /**
     * Stops the slot's player but keeps it bound in state 1, so a later start of the same sound
     * reuses it; nothing here rewinds it.
     */
    private static void stopPlayer( int idx )
    {
        if ( players[idx] != null )
        {
            players[idx].stop();
            playerStates[idx] = 1;
            if ( false )
            {
                releasePlayer( idx );
            }

            if ( false )
            {
                startTimes[idx] = 0;
            }
        }
    }

    /**
     * Pauses only a slot in state 2, moving it to 3 so resumePlayer can start it again.
     */
    private static void pausePlayer( int idx )
    {
        if ( playerStates[idx] == 2 && players[idx] != null )
        {
            players[idx].stop();
            playerStates[idx] = 3;
        }
    }

    /**
     * Restarts a slot that pausePlayer paused; other states are left alone.
     */
    private static void resumePlayer( int idx )
    {
        if ( playerStates[idx] == 3 && players[idx] != null )
        {
            players[idx].start();
            playerStates[idx] = 2;
        }
    }

    /**
     * Takes a slot index. True only when the slot holds a player in the started state. False
     * before initPlayers, for an empty slot, or for an index of maxPlayers or more.
     */
    protected static boolean isPlaying( int type )
    {
        if ( !initialized ) return false;

        if ( type >= maxPlayers || players[type] == null )
        {
            return false;
        }

        if ( !false )
        {
            // 400 = started
            if ( players[type].getState() != 400 )
            {
                return false;
            }

        } else
        {
            int sound = getCurrentSound( type );

            if ( sound < 0 )
                return false;

            if ( loopLimits[type] != 0 && ( System.currentTimeMillis() - startTimes[type] ) > ( playbackTimes[sound] * loopLimits[type] ) )
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Takes a sound number, not a slot, and reports the state of that sound's cached player.
     * Returns -1 when the number is out of range, the sound is not cached, or initPlayers has not
     * run.
     */
    static int getPlayerState( int idx )
    {
        int ret = -1;

        if ( !initialized ) return -1;

        if ( idx < 0 || idx >= playerCount || loadedPlayers == null
                || loadedPlayers[idx] == null )
            return -1;

        ret = loadedPlayers[idx].getState();

        return ret;
    }

    /**
     * Stops and unbinds slot idx, closing the player only when it is not a cached one. The slot is
     * left empty, state 0 and sound -1, even when it held nothing.
     */
    private static void releasePlayer( int idx )
    {
        if ( !initialized ) return;

        if ( players[idx] != null )
        {
            players[idx].stop();
            if ( false )
            {
                players[idx].deallocate();
            }

            if ( false )
            {
                players[idx].close();

            } else
            {
                int sound = currentSound[idx];

                // players kept in the loaded cache stay open
                if ( sound < 0 || loadedPlayers[sound] == null )
                {
                    players[idx].close();
                }
            }

            players[idx] = null;
            MathUtil.collectGarbage();
        }
        playerStates[idx] = 0;
        currentSound[idx] = -1;
    }

    /**
     * Sound number bound to slot idx, or -1 before initPlayers or when the slot is empty.
     */
    static int getCurrentSound( int idx )
    {
        if ( !initialized )
        {
            return -1;
        }

        if ( currentSound != null )
        {
            return currentSound[idx];
        }

        return -1;
    }

    /**
     * Returns getDuration of the slot's player; -1 before initPlayers or on any failure, such as
     * an empty slot.
     */
    static long getMediaTime( int idx )
    {
        long ret = -1;

        if ( !initialized )
            return -1;

        try
        {
            ret = players[idx].getDuration();
        }
        catch ( Exception e ) {};

        return ret;
    }

    /**
     * Returns getCount of the slot player's TempoControl service, or -1 when it is unavailable or
     * the call fails.
     */
    static int getTempo( int idx )
    {
        DataSource tempoCTL = null;

        if ( !initialized )
            return -1;

        try
        {
            tempoCTL = (DataSource)( (ServiceProvider)players[idx] ).getService( "TempoControl" );
            if ( tempoCTL != null )
                return tempoCTL.getCount();
        }
        catch ( Exception e ) {}

        return -1;
    }

    private static void updateEffects( int type )
    {
        if ( !false )
            return;

        long mediaTime = getMediaTime( type );

        if ( mediaTime >= 0 && mediaTime <= MathUtil.frameTime * 1000 )
        {
            volumeChanged[type] = true;
        }

        try
        {
            if ( !isPlaying( type ) )
            {
                if ( false && !MathUtil.paused && loopLimits[type] == 0
                        && fadeStates[type] < 3 )
                {
                    switch ( fadeStates[type] )
                    {
                        case 0:
                            if ( playerStates[type] == 2 )
                            {
                                fadeStates[type] = 1;
                                volumeChanged[type] = true;
                            }
                            return;
                        case 1:
                            fadeStates[type] = 2;
                            players[type].stop();
                            playerStates[type] = 1;
                            if ( false )
                            {
                                startTimes[type] = 0;
                            }
                            return;
                        case 2:
                            startPlayer( type, currentSound[type], currentOffset[type], 0, playerVolumes[type] );
                            fadeStates[type] = 3;
                            return;
                        default:
                            return;
                    }
                }
                return;
            }
        }
        catch ( Exception e )
        {
            return;
        }

        if ( false )
        {
            fadeStates[type] = 0;
        }

        int index = type * 3;

        // volume envelope
        int volumeType = volumeEnvelopes[index + 0];
        if ( volumeType != 0 && volumeType != 1 )
        {
            int limit = volumeEnvelopes[index + 1];
            int current;

            try
            {
                int volume = getVolume( type );
                int step = ( 1 > ( ( volumeEnvelopes[index + 2] * MathUtil.frameTime ) / 1000 ) ) ? ( 1 ) : ( ( volumeEnvelopes[index + 2] * MathUtil.frameTime ) / 1000 );

                if ( volume < limit )
                    current = ( limit < volume + step ) ? ( limit ) : ( volume + step );
                else
                    current = ( limit > volume - step ) ? ( limit ) : ( volume - step );

                setVolume( type, current );
            }
            catch ( Exception e )
            {
                current = limit;
            }

            if ( current == limit )
            {
                if ( volumeType == 4 )
                    cancelTrack( type );

                setVolumeEnvelope( 0, type, 0, 0 );
            }
        }

        // tempo envelope
        int tempoType = panEnvelopes[index + 0];
        if ( tempoType != 0 && tempoType != 1 )
        {
            int limit = panEnvelopes[index + 1];
            int current = -1;

            try
            {
                current = getTempo( type );
                int step = ( 1 > ( ( panEnvelopes[index + 2] * MathUtil.frameTime ) / 1000 ) ) ? ( 1 ) : ( ( panEnvelopes[index + 2] * MathUtil.frameTime ) / 1000 );
                if ( current < limit )
                    current = ( limit < current + step ) ? ( limit ) : ( step + current );
                else if ( limit > current - step )
                    current = limit;
                else
                    current -= step;

                setTempo( type, current );
            }
            catch ( Exception e )
            {
                setPanEnvelope( 0, type, 0, 0 );
            }

            if ( current < 0 || ( ( current - limit ) < 0 ? -( current - limit ) : ( current - limit ) ) < 500 )
            {
                setPanEnvelope( 1, type, 0, 0 );
            }
        }
        else if ( volumeChanged[type] && tempoType == 1 )
        {
            try
            {
                int newTempo = panEnvelopes[index + 1];
                int currentTempo = getTempo( type );
                if ( ( currentTempo - newTempo < 0 ? -( currentTempo - newTempo ) : currentTempo - newTempo ) >= 500 )
                    setTempo( type, newTempo );
            }
            catch ( Exception e ) {}
        }

        // channel effects
        if ( effectMask[type] != 0 || volumeChanged[type] )
        {
            for ( int channel = 0; channel < 16; channel++ )
            {
                if ( ( effectMask[type] & ( 1 << channel ) ) != 0 || volumeChanged[type] )
                {
                    int gm = ( ( type * 16 + channel ) * 9 );
                    int effect = effectParams[gm + 0];
                    switch ( effect )
                    {
                        case 1:
                            if ( volumeChanged[type] )
                            {
                                int value = effectParams[gm + 1];

                                try
                                {
                                    setChannelVolume( type, channel, value );
                                }
                                catch ( Exception e )
                                {}
                            }
                            break;

                        case 2:
                        {
                            int value = effectParams[gm + 1];
                            int volume = effectParams[gm + 3];
                            int step = ( 1 > ( ( effectParams[gm + 2] * MathUtil.frameTime ) / 1000 ) ) ? ( 1 ) : ( ( effectParams[gm + 2] * MathUtil.frameTime ) / 1000 );
                            int newVolume;

                            if ( volume < value )
                                newVolume = ( value < volume + step ) ? ( value ) : ( step + volume );
                            else if ( value > volume - step )
                                newVolume = value;
                            else
                                newVolume = volume - step;

                            try
                            {
                                setChannelVolume( type, channel, newVolume );
                            }
                            catch ( Exception e )
                            {
                                newVolume = value;
                            }

                            if ( newVolume == value )
                                setEffect( 1, type, channel, 0, 0 );
                            break;
                        }

                        case 6:
                        case 7:
                        {
                            int finalVolume;
                            if ( effect == 6 )
                                finalVolume = effectParams[gm + 1];
                            else
                                finalVolume = 0;
                            int currentVolume = effectParams[gm + 3];

                            if ( currentVolume != finalVolume )
                            {
                                int step = ( 1 > ( ( effectParams[gm + 2] * MathUtil.frameTime ) / 1000 ) ) ? ( 1 ) : ( ( effectParams[gm + 2] * MathUtil.frameTime ) / 1000 );

                                if ( currentVolume < finalVolume )
                                {
                                    if ( finalVolume >= currentVolume + step )
                                        finalVolume = currentVolume + step;
                                } else if ( finalVolume <= currentVolume - step )
                                {
                                    finalVolume = currentVolume - step;
                                }
                                try
                                {
                                    setChannelVolume( type, channel, finalVolume );
                                }
                                catch ( Exception e ) {}
                            }

                            effectParams[gm + 8] -= MathUtil.frameTime;

                            if ( effectParams[gm + 8] <= 0 )
                            {
                                updateFrameAnim( type, channel, effect == 7 );
                            }

                            break;
                        }

                        default:
                            break;
                    }
                }
            }

            volumeChanged[type] = false;
        }
    } // updateEffects

    /**
     * Sizes the cache image to the screen rounded down to whole tiles plus one tile, or plus two
     * tiles when the screen is not a whole number of tiles. The cache is therefore always larger
     * than the screen and a multiple of the tile size. Examples with 16-pixel tiles: 240 gives
     * 256, and 250 gives 240 + 32 = 272.
     */
    private static void initCacheSize( int iL )
    {
        if ( false )
        {
            layerAttrs[iL][7] = ( layerSizes[0] & ( ~layerSizes[4] ) ) + layerSizes[0x02] * 1;
            layerAttrs[iL][8] = ( layerSizes[1] & ( ~layerSizes[7] ) ) + layerSizes[0x05] * 1;

            if ( layerAttrs[iL][7] - layerSizes[0] < layerSizes[0x02] )
                layerAttrs[iL][7] += layerSizes[0x02];

            if ( layerAttrs[iL][8] - layerSizes[1] < layerSizes[0x05] )
                layerAttrs[iL][8] += layerSizes[0x05];
        } else
        {
            int xOffs = ( layerSizes[0] % layerSizes[0x02] ) != 0 ? 1 : 0;
            xOffs += 1;
            layerAttrs[iL][7] = layerSizes[0] - ( layerSizes[0] % layerSizes[0x02] ) + xOffs * layerSizes[0x02];

            int yOffs = ( layerSizes[1] % layerSizes[0x05] ) != 0 ? 1 : 0;
            yOffs += 1;
            layerAttrs[iL][8] = layerSizes[1] - ( layerSizes[1] % layerSizes[0x05] ) + yOffs * layerSizes[0x05];

            if ( false )
            {

                // force even width
                if ( ( layerAttrs[iL][0x07] & 1 ) != 0 )
                {
                    layerAttrs[iL][0x07] += layerSizes[0x02];
                }

                // force even height
                if ( ( layerAttrs[iL][0x08] & 1 ) != 0 )
                {
                    layerAttrs[iL][0x08] += layerSizes[0x05];
                }
            }
        }
    }

    /**
     * Creates the layer's cache image at the size set by initCacheSize, along with its Graphics.
     * On an exception, the layer keeps whatever image and graphics it had before.
     */
    private static void createCacheImage( int l )
    {
        try
        {
            if ( false && SpriteSheet.scaled )
            {
                layerImages[l][0] = BitmapImage.createEmpty( SpriteSheet.scaleX( layerAttrs[l][0x07] ), SpriteSheet.scaleY( layerAttrs[l][0x08] ) );
            } else if ( false )
            {
                layerImages[l][0] = BitmapImage.createEmpty( layerAttrs[l][0x08], layerAttrs[l][0x07] );
            } else
            {
                layerImages[l][0] = BitmapImage.createEmpty( layerAttrs[l][0x07], layerAttrs[l][0x08] );
            }

            layerGraphics[l][0] = layerImages[l][0].getGraphics();
        }
        catch ( Exception e ) {}
    }

    /**
     * Clears layer l and, unlike the clear inside setLayerData, also drops its cache image slot.
     */
    static void resetLayer( int l )
    {
        clearLayer( l, true );
    }

    static final int getScrollX( int l )
    {
        return layerAttrs[l][0x0d];
    }

    /**
     * Undoes the mirror that setScroll applied, returning the value in the caller's orientation.
     */
    static final int getScrollY( int l )
    {
        if ( hasFlag( l, 0x0008 ) )
        {
            return layerAttrs[l][6] - layerSizes[1] - layerAttrs[l][0x0e];
        } else
        {
            return layerAttrs[l][0x0e];
        }
    }

    static final int getPixelWidth( int l )
    {
        return layerAttrs[l][5];
    }

    static final int getPixelHeight( int l )
    {
        return layerAttrs[l][6];
    }

    static final int getMapWidth( int l )
    {
        return layerAttrs[l][2];
    }

    static final int getMapHeight( int l )
    {
        return layerAttrs[l][3];
    }

    private static void realignLayer( int l )
    {
        final int[] attrs = layerAttrs[l];
        final int scrollX = attrs[0x0d];
        final int scrollY = attrs[0x0e];
        final int vw = layerSizes[0];
        final int vh = layerSizes[1];
        final int cacheX = attrs[5];
        final int cacheY = attrs[6];
        final int cacheRight = cacheX + attrs[7];
        final int cacheBottom = cacheY + attrs[8];
        final int cols = attrs[2];
        final int rows = attrs[3];

        boolean doRefresh = ( attrs[0x09] > 0 );
        int px = ( scrollX >= 0 ) ? ( scrollX ) : ( scrollX - ( cols - 1 ) );
        int py = ( scrollY >= 0 ) ? ( scrollY ) : ( scrollY - ( rows - 1 ) );

        if ( !doRefresh && MathUtil.rectsIntersect( cacheX, cacheY, cacheRight - 1, cacheBottom - 1, scrollX, scrollY, scrollX + vw - 1, scrollY + vh - 1 ) )
        {
            // only fill the parts that scrolled into view
            int leftOffset = 0;
            int fillWidth = 0;

            if ( scrollX < cacheX )
            {
                int left = px / cols * cols;
                int top = py / rows * rows;
                fillWidth = cacheX - left;
                int height = attrs[8];
                attrs[5] = left;
                fillTiles( l, left, top, fillWidth, height );
                leftOffset = fillWidth;
            } else if ( scrollX + vw >= cacheRight )
            {
                int top = py / rows * rows;
                fillWidth = ( ( scrollX + vw - cacheRight ) / cols + 1 ) * cols;
                int height = attrs[8];
                attrs[5] = px / cols * cols;
                fillTiles( l, cacheRight, top, fillWidth, height );
            }

            if ( scrollY < cacheY )
            {
                int left = leftOffset + px / cols * cols;
                int top = py / rows * rows;
                int width = attrs[7] - fillWidth;
                attrs[6] = top;
                fillTiles( l, left, top, width, cacheY - top );
            } else if ( scrollY + vh >= cacheBottom )
            {
                int left = px / cols * cols + leftOffset;
                int width = attrs[7] - fillWidth;
                int height = ( ( scrollY + vh - cacheBottom ) / rows + 1 ) * rows;
                attrs[6] = py / rows * rows;
                fillTiles( l, left, cacheBottom, width, height );
            }

            attrs[0x0a] = 0;

        } else
        {
            // refill the whole cache
            int left = px / cols * cols;
            int top = py / rows * rows;

            fillTiles( l, left, top, attrs[7], attrs[8] );

            attrs[5] = left;
            attrs[6] = top;

            if ( doRefresh )
            {
                attrs[0x09] = 0;
            }

            attrs[0x0a] = 1;
        }

        return;
    }

    private static final void clearCache( int l )
    {
        if ( layerCache == null )
            return;

        if ( layerCache[l] != null )
        {
            int len = layerCache[l].length;
            for ( int i = 0; i < len; i++ )
            {
                layerCache[l][i] = null;
            }
            layerCache[l] = null;
        }
    }

    /**
     * Draws layer l, or every layer with -1, at the screen origin.
     */
    static final void paintLayer( Graphics g, int l )
    {
        drawLayerTiles( g, 0, 0, l );
    }

    /**
     * Expects the fmt chunk right after the 12-byte RIFF header, so the tag sits at 0x14; every
     * tag other than 1 is treated as compressed.
     */
    static boolean isCompressed( byte[] a )
    {
        // wave format tag, 1 = PCM
        return ( MathUtil.readShort( a, 0x14 ) != 1 );
    }

    private static void updateFrameAnim( int itemType, int itemId, boolean reverse )
    {
        if ( false )
        {
            int itemIndex = ( itemType * 16 + itemId ) * 9;
            int itemType2 = effectParams[itemIndex + 0];

            if ( itemType2 == 6 || itemType2 == 7 )
            {
                if ( reverse )
                {
                    effectParams[itemIndex + 0] = 6;
                    effectParams[itemIndex + 8] = MathUtil.randomRange( effectParams[itemIndex + 4], effectParams[itemIndex + 5] + 1 );
                } else
                {
                    effectParams[itemIndex + 0] = 7;
                    effectParams[itemIndex + 8] = MathUtil.randomRange( effectParams[itemIndex + 6], effectParams[itemIndex + 7] + 1 );
                }
            }
        }
    }

    /**
     * Sets or clears the bits of flag in the layer's flag word and keeps the other bits.
     */
    private static final void setFlag( int l, int flag, boolean enable )
    {
        if ( enable )
            layerAttrs[l][0x0f] |= flag;
        else
            layerAttrs[l][0x0f] &= ~flag;
    }

    static void resetChannel( int channel, boolean allowDrums )
    {
        if ( false )
        {
            setVolumeEnvelope( 0, channel, 0, 0 );
            setPanEnvelope( 0, channel, 0, 0 );

            if ( allowDrums )
            {
                for ( int i = 0; i < 16; i++ )
                {
                    setEffect( 0, channel, i, 0, 0 );
                }
            }
        }
    }

    /**
     * Decodes a block-based wave file into a new uncompressed mono 8000 Hz wave; mode 1 writes 8
     * bits per sample and mode 2 sixteen. The source is read as the fmt chunk, exactly one further
     * chunk, then the sample chunk. Each 256 bytes of sample data become one block of 505 samples.
     * Example: 5120 data bytes give 20 blocks, which is 10100 output bytes in mode 1 and a
     * 10144-byte array.
     */
    static byte[] buildWav( byte[] a, int mode )
    {

        final int fmt_size = 16;
        // Offset of the second chunk's size field: the 12-byte RIFF header, the 8-byte fmt chunk
        // header, and the fmt size read at 16.
        int fmt_idx = MathUtil.readInt( a, 16 ) + 8 + 16;
        // Skips the second chunk's size field, its data and the third chunk's 8-byte header,
        // landing on the sample data.
        int idx = fmt_idx + ( MathUtil.readInt( a, fmt_idx ) + 12 );

        int j, source;

        // number of ADPCM blocks
        int chunks = MathUtil.readInt( a, idx - 4 ) >> 8;
        int len;

        // number of bytes to write
        if ( mode == 1 ) len = chunks * 505; 	// 8-bit
        else len = chunks * 1010; 	// 16-bit

        // 44-byte header plus the samples.
        byte[] b = new byte[44 + len];

        MathUtil.writeInt( b, 0, 0x46464952 ); // "RIFF"
        // The RIFF size counts everything after its own 8 bytes.
        source = 44 + len - 8;
        MathUtil.writeInt( b, 4, source );
        MathUtil.writeInt( b, 8, 0x45564157 ); // "WAVE"
        MathUtil.writeInt( b, 12, 0x20746D66 ); // "fmt "
        MathUtil.writeInt( b, 16, fmt_size );
        // Format 1 (PCM), one channel.
        MathUtil.writeShort( b, 20, (short)1 );
        MathUtil.writeShort( b, 22, (short)1 );
        MathUtil.writeInt( b, 24, 8000 ); // sample rate
        if ( mode == 1 )
        { // 8-bit mono
            MathUtil.writeInt( b, 28, 8000 );
            MathUtil.writeShort( b, 32, (short)1 );
            MathUtil.writeShort( b, 34, (short)8 );
        } else if ( mode == 2 )
        { // 16-bit mono
            MathUtil.writeInt( b, 28, 16000 );
            MathUtil.writeShort( b, 32, (short)2 );
            MathUtil.writeShort( b, 34, (short)16 );
        }

        MathUtil.writeInt( b, 36, 0x61746164 ); // "data"
        MathUtil.writeInt( b, 40, len );

        // decode adpcm data into the wave file
        source = idx;
        int blockSize = 256;
        int dest = 44;

        for ( j = 0; j < chunks; j++ )
        {
            convertAdpcm( a, b, source, dest, mode );
            source += blockSize;
            if ( mode == 1 ) dest += 505;
            if ( mode == 2 ) dest += 1010;
        }

        return b;
    } // buildWav

    /**
     * Resets layer lastPlane. A new zeroed attribute row clears its sizes, scroll, flags and
     * visibility, and empty planes and a null renderer replace the map. remove also replaces the
     * cache image slot; without it, the image stays for setLayerData to reuse. Another layer
     * sharing the same image keeps it, since only this layer's slot is replaced.
     */
    static void clearLayer( int lastPlane, boolean remove )
    {
        if ( !ready ) return;

        layerAttrs[lastPlane] = new int[18];

        if ( remove ) {
            layerImages[lastPlane] = new BitmapImage[1];
            layerGraphics[lastPlane] = new Graphics[1];
        }

        if ( true || layerData != null ) {
            layerData[lastPlane] = new byte[2][];
            layerRenderers[lastPlane] = null;
        }

        if ( false && tileRenderers[lastPlane] != null ) {
            tileRenderers[lastPlane] = null;
        }

        if ( false ) {
            clearCache( lastPlane );
        }

        if ( false ) {
            layerBounds[lastPlane] = null;
        }
    }

    /**
     * Queues a start on slot player. A negative sound or a volume of 0 is ignored, and loops 0
     * plays until stopped. enqueue cancels any pending start on this slot whose offset is at least
     * this one.
     */
    static void play( int player, int sound, int loops, int volume, int offset )
    {
        if ( sound < 0 || volume == 0 )
        {
            return;
        }

        // Arguments land as sound, offset, volume, loops; processQueue passes them to startPlayer
        // in that method's own parameter order.
        enqueueCommand( player, 3, sound, offset, volume, loops );
    }

    /**
     * Binds sound to slot player and starts it. It starts only when the slot ends up in state 1,
     * so a slot already playing or paused is left alone, as is one whose sound could not be
     * loaded. MathUtil.paused is checked both before calling loadPlayer and again after it
     * returns.
     */
    private static void startPlayer( int player, int sound, int offset, int loops, int volume ) throws MediaException
    {
        if ( MathUtil.paused ) return;

        loadPlayer( player, sound, offset );

        if ( MathUtil.paused ) return;

        if ( playerStates[player] != 1 ) return;

        if ( players[player] == null ) return;

        // 0 means endless: setLoopCount(-1) loops until stopped.
        if ( loops == 0 )
        {
            players[player].setLoopCount( -1 );
        } else
        {
            players[player].setLoopCount( loops );
        }

        if ( false )
        {
            VolumeControl volCTLx = (VolumeControl)( (ServiceProvider)players[player] ).getService( "VolumeControl" );
            volCTLx.setLevel( masterVolume * volume * 100 / ( 100 * 100 ) );
        }

        if ( false )
        {
            players[player].seek( 0L );
        }

        // Bookkeeping after the start, read later by loadPlayer's offset check and processQueue's
        // state check.
        players[player].start();
        playerStates[player] = 2;
        playerVolumes[player] = volume;
        loopLimits[player] = loops;
        currentOffset[player] = offset;
        currentSound[player] = sound;

        if ( false )
        {
            startTimes[player] = System.currentTimeMillis();
        }

        return;
    }

    static void setEffect( int nType, int player, int cc, int nVal, int duration ) {
        if ( !false ) return;

        int i = ( ( player * 16 + cc ) * 9 );

        effectParams[i + 0] = nType;

        if ( nType == 0 || nType == 1 ) {
            effectMask[player] &= ~( 1 << cc );
            return;
        }

        effectParams[i + 1] = nVal;
        effectParams[i + 2] = duration;
        effectMask[player] |= ( 1 << cc );
    }

    static void resumeThread()
    {
        if ( true ) {
            if ( thread != null && !thread.isAlive() )
            {
                thread.start();
            }
        } else {
            processQueue();
        }
    }

    /**
     * Drains both slots' command rings in order, running each command and ignoring its failures.
     * Before the first command of a slot, a slot marked started whose player has stopped by itself
     * is moved back to state 1, which startPlayer needs in order to start it again. Cancelled
     * entries, command 0, fall through without effect.
     */
    private static void processQueue()
    {
        if ( !initialized ) return;

        if ( processing ) return;
        processing = true;

        for ( int dx = 0; dx < maxPlayers; dx++ )
        {
            dequeueNext( dx, commandBuffer );

            if ( commandBuffer[5] > 0 )
            {
                if ( playerStates[dx] == 2 )
                {
                    boolean isPlaying = false;

                    try
                    {
                        isPlaying = isPlaying( dx );
                    } catch ( Exception e ) {}

                    if ( !isPlaying )
                    {
                        playerStates[dx] = 1;
                    }
                }

                while ( commandBuffer[5] > 0 )
                {
                    try
                    {
                        switch ( commandBuffer[0] )
                        {
                            case 1:
                                loadPlayer( dx, commandBuffer[1], commandBuffer[2] );
                                break;

                            case 2:
                                releasePlayer( dx );
                                break;

                            case 3:
                                startPlayer( dx, commandBuffer[1], commandBuffer[2], commandBuffer[4], commandBuffer[3] );
                                break;

                            case 4:
                                stopPlayer( dx );
                                break;

                            case 5:
                                pausePlayer( dx );
                                break;

                            case 6:
                                resumePlayer( dx );
                                break;

                            default:
                                break;
                        }
                    } catch ( Exception e ) {}

                    // Takes the next entry; the loop ends when the count read before this dequeue
                    // was 0.
                    dequeueNext( dx, commandBuffer );

                } // while ( commandBuffer[5] > 0 )
            }

            if ( false )
            {
                updateEffects( dx );
            }

        }

        processing = false;
    }

    /**
     * Queues a stop on every slot. While MathUtil.paused is set, the queue is drained at once on
     * the calling thread.
     */
    static void cancelAll()
    {
        for ( int i 	= 0; i < maxPlayers; i++ )
        {
            cancelTrack( i );
        }

        if ( false )
        {
            resumeThread();

        } else if ( MathUtil.paused )
        {
            processQueue();
        }
    }

    /**
     * Stops every slot through cancelAll, draining the queue on this thread while paused, and
     * ignores any exception.
     */
    static void stopAll() {
        if ( !inCallback || true ) {
            try
            {
                cancelAll();

                if ( MathUtil.paused )
                    processQueue();
            } catch ( Exception e )
            {}
        }
    }

    /**
     * Appends a rectangle to layer l's list at the shared dirtyCount.
     */
    private static final void addDirtyRect( int l, int x, int y, int w, int h )
    {
        int[] currRect = dirtyRects[l][dirtyCount];

        currRect[0] = x;
        currRect[1] = y;
        currRect[2] = w;
        currRect[3] = h;
        dirtyCount++;
    }

    /**
     * Fills a map-pixel rectangle of the cache with the colour in attribute 4 and records it as
     * dirty, splitting it where it crosses the cache's right or bottom edge. Example: with a
     * 256-pixel cache, x 240 and width 32 fill 16 pixels at 0 and 16 at 240.
     */
    private static void fillTiles( int l, int x, int y, int w, int h )
    {
        Graphics g = layerGraphics[l][0];

        g.setColor( layerAttrs[l][4] );

        int pw = layerAttrs[l][7], ph = layerAttrs[l][8];
        int sx, sy;

        if ( false )
        {
            SpriteSheet.setScreenSize( pw, ph );
        }

        sx = x % pw;
        if ( sx < 0 ) sx += pw;
        sy = y % ph;
        if ( sy < 0 ) sy += ph;

        if ( sx + w > pw )
        {
            int tmpH = ( sy + h > ph ) ? ( ph - sy ) : ( h );
            if ( sy + h > ph )
            {
                MathUtil.fillRect( g, 0, 0, sx + w - pw, sy + h - ph );
                addDirtyRect( l, 0, 0, sx + w - pw, sy + h - ph );
            }

            MathUtil.fillRect( g, 0, sy, sx + w - pw, tmpH );
            addDirtyRect( l, 0, sy, sx + w - pw, tmpH );
            w = pw - sx;
        }

        if ( sy + h > ph )
        {
            MathUtil.fillRect( g, sx, 0, w, sy + h - ph );
            addDirtyRect( l, sx, 0, w, sy + h - ph );
            h = ph - sy;
        }

        MathUtil.fillRect( g, sx, sy, w, h );
        addDirtyRect( l, sx, sy, w, h );

        if ( false )
        {
            SpriteSheet.setScreenSize( MathUtil.getScreenWidth(), MathUtil.getScreenHeight() );
        }
    }

    /**
     * Appends a command to slot type's ring after marking earlier pending commands of the same
     * kind as cancelled; calls before initPlayers are ignored.
     */
    private static void enqueue( int type, int cmd, int arg0, int arg1, int arg2, int arg3 )
    {
        if ( !initialized ) return;

        int head = queueHead[type];
        int tail = queueCount[type];
        // A full queue drops its oldest command to make room for the new one.
        if ( tail >= 7 )
        {
            head = wrapIndex( head + 1 );
            tail--;
            queueHead[type] = head;
            queueCount[type] = tail;
        }
        // The free entry right after the last pending one.
        int index = wrapIndex( head + tail );

        // cancel pending commands of the same kind
        for ( int i = 0; i < tail; i++ )
        {
            int temp = wrapIndex( index - i - 1 );
            int n = queueIndex( type, temp );

            // Every pending stop, release, pause or resume of the same kind is cancelled; a
            // pending load or start is cancelled only when its offset is at least the new one.
            // Example: a new start with offset 1 cancels a pending start with offset 2 but keeps
            // one with offset 0. Cancelled entries keep their place and their share of the count.
            if ( commandQueue[n + 0] == cmd && ( cmd != 3 && cmd != 1 || commandQueue[n + 2] >= arg1 ) )
                commandQueue[n + 0] = 0;
        }

        index = queueIndex( type, index );

        commandQueue[index + 0] = cmd;
        commandQueue[index + 1] = arg0;
        commandQueue[index + 2] = arg1;
        commandQueue[index + 3] = arg2;
        commandQueue[index + 4] = arg3;
        queueCount[type]++;
    }

    /**
     * Holds the class lock that dequeueSync also takes.
     */
    private static synchronized void enqueueSync( int type, int cmd, int arg0, int arg1, int arg2, int arg3 )
    {
        enqueue( type, cmd, arg0, arg1, arg2, arg3 );
    }

    private static void enqueueCommand( int type, int cmd, int arg0, int arg1, int arg2, int arg3 )
    {
        if ( false )
            enqueue( type, cmd, arg0, arg1, arg2, arg3 );
        else
            enqueueSync( type, cmd, arg0, arg1, arg2, arg3 );
    }

    final void setPosition( int offsetX, int offsetY )
    {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Value for draw mode 11 in draw; -1 turns it off.
     */
    final void setExpression( int value )
    {
        expressionValue = value;
    }

    final int getTrackIndex()
    {
        return trackIndex;
    }

    final int getPosition()
    {
        return position;
    }

    /**
     * Frame count of the current track, or -1 without a track.
     */
    int getTrackLength()
    {
        return trackIndex >= 0 ? sequence.getAnimFrameCount( trackIndex ) : -1;
    }

    final SpriteSheet currentFrame()
    {
        return sequence;
    }

    /**
     * Attaches a sprite and selects noTrack, so nothing animates or draws until a track is set;
     * with null, only the track is cleared.
     */
    void setSprite( SpriteSheet sequence )
    {
        this.sequence = sequence;
        if ( sequence != null )
            switchTrack( SoundManager.noTrack, -1 );
        else
            trackIndex = SoundManager.noTrack;
    }

    /**
     * Plays track index forever: switchTrack stores -1 - 1 = -2 as repeatCount, which never
     * reaches 0. Selecting the track that is already running and unfinished changes nothing.
     */
    final void setTrack( int index )
    {
        switchTrack( index, -1 );
    }

    /**
     * Jumps to frame ticks of the current track, subtracting whole track lengths while it exceeds
     * the length, and restarts the frame timer. Example: with length 5, ticks 12 becomes 7, then
     * 2. Returns the frame used, or -1 without a track.
     */
    int setPosition( int ticks )
    {
        if ( trackIndex < 0 )
        {
            ticks = -1;
        }
        else
        {
            int length = getTrackLength();

            while ( ticks > length )
            {
                ticks -= length;
            }

            position = ticks;
            elapsed = 0;
        }

        return ticks;
    }

    /**
     * Palette that draw uses for this cursor; -1 keeps the sprite's own.
     */
    final void applyPalette( int masterTrack )
    {
        this.masterTrack = masterTrack;
    }

    /**
     * Adds delta milliseconds to the frame timer and moves at most one frame per call. The check
     * comes before the addition, so a frame changes on the call after its time is used up.
     * Example: duration 110 ms, elapsed 100 and delta 30 give 130; the next call moves on with 20
     * left. A frame with duration 0 holds the animation.
     */
    void advance( int delta )
    {
        if ( !finished && trackIndex >= 0 )
        {
            int duration = getDuration();

            if ( false || duration != 0 )
            {
                if ( false )
                {
                    while ( elapsed >= duration )
                    {
                        elapsed -= duration;

                        if ( position < sequence.getAnimFrameCount( trackIndex ) - 1 )
                        {
                            position++;
                        }
                        else if ( repeatCount == 0 )
                        {
                            finished = true;
                            break;
                        }
                        else
                        {
                            if ( repeatCount > 0 )
                            {
                                repeatCount--;
                            }

                            position = 0;
                        }

                        duration = getDuration();

                        if ( duration == 0 )
                        {
                            break;
                        }
                    }
                }
                else if ( elapsed >= duration )
                {
                    elapsed -= duration;

                    // At the last frame, repeatCount 0 ends the animation. A positive count is
                    // reduced by one and the track restarts, and a negative count restarts
                    // forever.
                    if ( position < sequence.getAnimFrameCount( trackIndex ) - 1 )
                    {
                        position++;
                    }
                    else if ( repeatCount == 0 )
                    {
                        finished = true;
                    }
                    else
                    {
                        if ( repeatCount > 0 )
                        {
                            repeatCount--;
                        }

                        position = 0;
                    }
                }

                elapsed += delta;
            }
        }
    }

    /**
     * Starts track index for repeatCount passes in total, or endlessly for 0. switchTrack stores
     * one less, so 1 plays once and 3 plays three times. With sync, switching to noTrack first
     * forces a restart even when index is the track already playing.
     */
    final void playAnim( int index, int repeatCount, boolean sync )
    {
        if ( sync )
        {
            switchTrack( SoundManager.noTrack, 1 );
        }

        switchTrack( index, repeatCount );
    }

    /**
     * Returns the cursor to its empty state. finished is set so the next switchTrack takes effect
     * even for the same index.
     */
    void reset()
    {
        offsetX = offsetY = 0;
        trackIndex = SoundManager.noTrack;
        position = 0;
        sequence = null;
        flags = 0;
        elapsed = 0;
        repeatCount = 1;
        masterTrack = -1;
        finished = true;
        expressionValue = -1;
        panValue = -1;
    }

    /**
     * Frame id at the current position of the track, or -1 without a sprite or track.
     */
    final int getNote()
    {
        return sequence != null && trackIndex != SoundManager.noTrack ? sequence.getAnimFrame( trackIndex, position ) : -1;
    }

    /**
     * Current frame's time in ticks times 55 ms, so 3 ticks give 165; 0 without a track.
     */
    final int getDuration()
    {
        return trackIndex >= 0 ? sequence.getAnimFrameTime( trackIndex, position ) * tickMillis : 0;
    }

    /**
     * A missing track counts as finished, and an endless one never does.
     */
    boolean isFinished()
    {
        if ( trackIndex < 0 )
        {
            return true;
        }
        else if ( repeatCount < 0 )
        {
            return false;
        }
        else
        {
            return finished;
        }
    }

    /**
     * Paints the current frame at (offsetX, offsetY) into MathUtil.graphics. Draw mode 11 with
     * expressionValue, or mode 10 with panValue, is set up first and reset afterwards. When
     * masterTrack is set, the palette is swapped for the paint and the sprite's own palette is
     * restored after it.
     */
    void draw()
    {
        if ( trackIndex >= 0 )
        {
            if ( expressionValue != -1 )
            {
                MathUtil.setDrawMode( 11 );
                MathUtil.setDrawModeValue( expressionValue );

                if ( panValue != -1 )
                {
                    MathUtil.setDrawModeParam( 11, 2, panValue );
                }
            }
            else if ( panValue != -1 )
            {
                MathUtil.setDrawMode( 10 );
                MathUtil.setDrawModeParam( 10, 1, panValue );
            }

            if ( masterTrack != -1 )
            {
                int masterIndex = sequence.getPalette();
                sequence.setPalette( masterTrack );
                sequence.paintAnimation( MathUtil.graphics, trackIndex, position, offsetX, offsetY, flags, 0, 0 );
                sequence.setPalette( masterIndex );
            }
            else
            {
                sequence.paintAnimation( MathUtil.graphics, trackIndex, position, offsetX, offsetY, flags, 0, 0 );
            }

            MathUtil.resetDrawMode();
        }
    }

    /**
     * Sound thread loop: drains the command queues, then sleeps 1000 / 16 = 62 ms, for as long as
     * thread is non-null. An exception from the sleep only ends that sleep early.
     */
    @Override
    public void run()
    {
        while ( thread != null )
        {
            processQueue();

            try
            {
                if ( false && !true )
                {
                    synchronized ( MathUtil.pauseLock )
                    {
                        if ( MathUtil.paused )
                        {
                            wait();
                        }
                    }
                }

                Thread.sleep( 1000 / 16 );
            }
            catch ( Exception e ) {}
        }
    }

    /**
     * Switches to track index with repeatCount total passes, stored as repeatCount - 1. The same
     * unfinished track is left running, so calling this every frame does not restart it.
     * Otherwise, for a real track, the position and timer go back to 0.
     */
    void switchTrack( int index, int repeatCount )
    {
        if ( finished || index != trackIndex )
        {
            trackIndex = index;
            setPosition( 0 );
            this.repeatCount = repeatCount - 1;
            finished = false;
        }
    }
}
