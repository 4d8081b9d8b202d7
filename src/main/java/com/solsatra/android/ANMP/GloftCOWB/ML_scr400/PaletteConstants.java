/*
 * Static int tables, built once when the interface initialises: short sequences, hex-valued
 * arrays, a seven-row parameter block and five stops computed from BattleConstants. The last group
 * of fields are second names for the same array objects, so an element written through one name is
 * seen through all of them.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

interface PaletteConstants {
    /**
     * Nine offsets that rise from 15 to 17, fall to 13 and return to 15, so the first and last
     * entries match.
     */
    int[] waveOffsets = new int[] { 15, 16, 17, 16, 15, 14, 13, 14, 15 };
    int[] tileIds = new int[] { 3, -1, 10, 11, 9, 14 };
    int[] sizeSteps = new int[] { 0x04, 0x10, 0x20, 0x40, 0x100 };
    int[] keyCodes = new int[] { 0x5E, 0x60, 0x61, 0x62, 0x64 };
    /**
     * ready is set by calling initPalettes during interface initialisation, and that call always
     * returns true.
     */
    boolean ready = initPalettes();

    static boolean initPalettes() {
        int[] palette = new int[] {
            0xFFF000, 0x000000, 0x000000, 0xFFFFFF,
            0xFFFFFF, 0xC64320, 0x0006FF, 0xFFFFFF,
            0xFF0000, 0x000000, 0xFF0000, 0xFFFFFF
        };
        palette = new int[] { 0xFFFFFF, 0x010333, 0x013101, 0xBDC9BD, 0xFF0000, 0xFFFFFF };
        return true;
    }

    int[] delays = new int[] { 300, 300, 300, 300, 300, 300, 300, 300, 300, 300 };

    /**
     * Five evenly spaced stops from battleAngle25 to battleAngle50. With 0..100 they are 0, 25,
     * 50, 75, 100, and the last always equals battleAngle50.
     */
    static int[] buildStops() {
        int[] result = new int[5];
        int base = BattleConstants.battleAngle25;
        int span = BattleConstants.battleAngle50 - BattleConstants.battleAngle25;
        // Multiplying before dividing rounds each stop only once: a span of 10 gives offsets 0, 2,
        // 5, 7 and 10.
        result[0] = base + (span * 0) / 4;
        result[1] = base + (span * 1) / 4;
        result[2] = base + (span * 2) / 4;
        result[3] = base + (span * 3) / 4;
        result[4] = base + (span * 4) / 4;
        return result;
    }

    int[] stops = buildStops();

    int[] pulseColors = new int[] { 0xFFDF0000, 0xFFFF9679, 0xFFDF0000 };
    int[] highlightColors = new int[] { 0xFFDF0000, 0xFFFF9679, 0xFFFFFCD2, 0xFFDF0000 };

    /**
     * 42 values, read as seven rows of six.
     */
    int[] animParams = new int[] {
        0x0C, 0xC350, 0x19, 0x0F, 0x01, 0x00,
        0x0C, 0xC350, 0x32, 0x0F, 0x01, 0x00,
        0x04, 0x04, 0xC8, 0x1E, 0x01, 0x1E,
        0x03, 0x03, 0x00, 0x1E, 0x01, 0x09,
        0x0C, 0xC350, 0x23, 0x0F, 0x01, 0x00,
        0x05, 0x0A, 0x46, 0x1E, 0x01, 0x0F,
        0x05, 0x0A, 0x46, 0x1E, 0x01, 0x0F
    };

    /**
     * The game code reads the tables above under these names.
     */
    int[] damageTable = animParams;
    int[] iconTable = animParams;
    int[] spriteIndex = tileIds;
    int[] spriteMap = tileIds;
    int[] timeLimits = delays;
    int[] tetherColor = pulseColors;
    int[] beamColor = highlightColors;
}
