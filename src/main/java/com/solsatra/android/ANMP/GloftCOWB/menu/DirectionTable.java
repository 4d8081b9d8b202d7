package com.solsatra.android.ANMP.GloftCOWB.menu;

public final class DirectionTable 
{
    /**
     * Single pair of direction indices.
     */
    static final int[][] DIRECTION_PAIRS = {{0, 3}};
}
