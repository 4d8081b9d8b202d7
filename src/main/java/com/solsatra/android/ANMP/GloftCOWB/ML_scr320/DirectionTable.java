/*
 * Holds one direction pair, {0, 3}, as a one-row table.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

public final class DirectionTable 
{
    static final int[][] DIRECTION_PAIRS = {{0, 3}};
}
