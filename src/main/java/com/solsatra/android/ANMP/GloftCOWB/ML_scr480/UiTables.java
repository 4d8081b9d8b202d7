/*
 * Holds constant int tables as interface fields, which Java makes implicitly public, static and
 * final; any implementing type can use them by simple name.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

/**
 * Constant data tables.
 */
interface UiTables {

    /**
     * Ten equal entries of 300.
     */
    int[] delays = {
        300, 300, 300, 300, 300, 300, 300, 300, 300, 300
    };
    /**
     * Five steps from smallTextSize to largeTextSize in quarters, with integer division
     * truncating; with 10 and 20 the entries are 10, 12, 15, 17 and 20.
     */
    int[] xPositions = {
        GameConstants.smallTextSize + ((GameConstants.largeTextSize - GameConstants.smallTextSize) * 0) / 4, 
        GameConstants.smallTextSize + ((GameConstants.largeTextSize - GameConstants.smallTextSize) * 1) / 4, 
        GameConstants.smallTextSize + ((GameConstants.largeTextSize - GameConstants.smallTextSize) * 2) / 4, 
        GameConstants.smallTextSize + ((GameConstants.largeTextSize - GameConstants.smallTextSize) * 3) / 4, 
        GameConstants.smallTextSize + ((GameConstants.largeTextSize - GameConstants.smallTextSize) * 4) / 4
    };
    int[] highlightColors = {
        -2162688, -27015, -2162688
    };
    int[] borderColors = {
        -2162688, -27015, -814, -2162688
    };
    int[] levelParams = {
        12, 50000, 25, 15, 1, 0, 12, 50000, 50, 15, 1, 0, 4, 4, 200, 30, 1, 30, 3, 3, 0, 30, 1, 9, 12, 50000, 35, 15, 1, 0,
        5, 10, 70, 30, 1, 15, 5, 10, 70, 30, 1, 15
    };
    /**
     * Rises to 17, falls to 13 and returns, starting and ending on 15.
     */
    int[] waveOffsets = {
        15, 16, 17, 16, 15, 14, 13, 14, 15
    };
    int[] stateIds = {
        3, -1, 10, 11, 12, 14
    };
    /**
     * Each entry is four times the one before it.
     */
    int[] sizes = {
        4, 16, 64, 256
    };
    int[] yCoords = {
        94, 96, 98, 100
    };
    int[] textColors = {
        16773120, 0, 0, 16777215, 16777215, 12993312, 1791, 16777215, 16711680, 0, 16711680, 16777215
    };
    int[] fillColors = {
        16777215, 66355, 78081, 12437949, 16711680, 16777215
    };
}
