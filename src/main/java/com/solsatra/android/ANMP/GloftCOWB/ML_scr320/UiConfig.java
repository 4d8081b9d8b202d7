/*
 * Shared integer tables: ten equal widths, five stop positions across the DialArcConstants arc,
 * colour lists, a 42-value parameter table (seven groups of six) and short offset, index and step
 * lists. Interface fields are static and final but the arrays stay writable. weaponStats and
 * swingSpeeds name the same arrays as TIMING_PARAMS and TEXT_ROWS, so a write through one name
 * shows through the other.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

interface UiConfig 
{
    int[] FULL_WIDTHS = {300, 300, 300, 300, 300, 300, 300, 300, 300, 300};
    int[] STOP_POSITIONS = buildStopPositions();
    int[] HIGHLIGHT_COLORS = {-2162688, -27015, -2162688};
    int[] BORDER_COLORS = {-2162688, -27015, -814, -2162688};
    int[] TIMING_PARAMS = {12, 50000, 25, 15, 1, 0, 12, 50000, 50, 15, 1, 0, 4, 4, 200, 30, 1, 30, 3, 3, 0, 30, 1, 9, 12, 50000,
            35, 15, 1, 0, 5, 10, 70, 30, 1, 15, 5, 10, 70, 30, 1, 15};
    int[] BOUNCE_OFFSETS = {15, 16, 17, 16, 15, 14, 13, 14, 15};
    int[] SKIP_INDICES = {3, -1, 10, 11, 12, 14};
    int[] SHIFT_STEPS = {4, 16, 64, 256};
    int[] TEXT_ROWS = {94, 96, 98, 100};
    // The player reads TIMING_PARAMS as the weapon table (six values a kind) and TEXT_ROWS as the swing speeds.
    int[] weaponStats = TIMING_PARAMS;
    int[] swingSpeeds = TEXT_ROWS;

    /**
     * Places stop k at ARC_LEFT plus k quarters of the span, using integer division, so stop 0 is
     * ARC_LEFT and stop 4 is ARC_RIGHT. A span of 10 gives offsets 0, 2, 5, 7 and 10.
     */
    static int[] buildStopPositions() {
        int[] stops = new int[5];
        int arcLeft = DialArcConstants.ARC_LEFT;
        int span = DialArcConstants.ARC_RIGHT - DialArcConstants.ARC_LEFT;
        stops[0] = arcLeft + 0 / 4;
        stops[1] = DialArcConstants.ARC_LEFT + (DialArcConstants.ARC_RIGHT - DialArcConstants.ARC_LEFT) / 4;
        stops[2] = DialArcConstants.ARC_LEFT + (DialArcConstants.ARC_RIGHT - DialArcConstants.ARC_LEFT << 1) / 4;
        stops[3] = DialArcConstants.ARC_LEFT + (DialArcConstants.ARC_RIGHT - DialArcConstants.ARC_LEFT) * 3 / 4;
        stops[4] = DialArcConstants.ARC_LEFT + (DialArcConstants.ARC_RIGHT - DialArcConstants.ARC_LEFT << 2) / 4;
        return stops;
    }

    boolean colorTablesReady = initColorTables();

    /**
     * Builds two local colour arrays and returns true, so colorTablesReady holds true.
     */
    static boolean initColorTables() {
        int[] colorSetA = {16773120, 0, 0, 16777215, 16777215, 12993312, 1791, 16777215, 16711680, 0, 16711680, 16777215};
        int[] colorSetB = {16777215, 66355, 78081, 12437949, 16711680, 16777215};
        return true;
    }
}
