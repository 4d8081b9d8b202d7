package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

interface Tables
{
	int[] defaultTimes = {
		300, 300, 300, 300, 300, 300, 300, 300, 300, 300
	};

	/** Values in quarter steps between marginSmall and marginLarge. */
	int[] gridXs = {
		ScreenMetrics.marginSmall + (ScreenMetrics.marginLarge - ScreenMetrics.marginSmall) * 0 / 4,
		ScreenMetrics.marginSmall + (ScreenMetrics.marginLarge - ScreenMetrics.marginSmall) * 1 / 4,
		ScreenMetrics.marginSmall + (ScreenMetrics.marginLarge - ScreenMetrics.marginSmall) * 2 / 4,
		ScreenMetrics.marginSmall + (ScreenMetrics.marginLarge - ScreenMetrics.marginSmall) * 3 / 4,
		ScreenMetrics.marginSmall + (ScreenMetrics.marginLarge - ScreenMetrics.marginSmall) * 4 / 4
	};

	int[] colors3 = {
		0xFFDF0000, 0xFFFF9679, 0xFFDF0000
	};

    int[] colors4 = {
        0xFFDF0000, 0xFFFF9679, 0xFFFFFCD2, 0xFFDF0000
    };

    /** Groups of six values. */
    int[] levelParams = {
		12, 50000, 25, 15, 1, 00,
		12, 50000, 50, 15, 1, 00,
		 4,  4,   200, 30, 1, 30,
		 3,  3,   000, 30, 1,  9,
		12, 50000, 35, 15, 1, 00,
		 5, 10,    70, 30, 1, 15,
		 5, 10,    70, 30, 1, 15
	};

	int[] waveValues = {
		15, 16, 17, 16, 15, 14, 13, 14, 15
	};

	/**
	 * -1 marks an entry without a mapping.
	 */
	int[] indexMap = {
		3, -1, 10, 11, 12, 14
	};

	/**
	 * Each entry is 4 times the previous one.
	 */
	int[] powersOf4 = {
		4, 16, 64, 256
	};

	int[] thresholds = {
		94, 96, 98, 100
	};

	/** RGB colors. */
	int[] colors12 = {
		16773120, 0, 0, 16777215, 16777215, 12993312, 1791, 16777215, 16711680, 0, 16711680, 16777215
	};

	/** RGB colors. */
	int[] colors6 = {
		16777215, 66355, 78081, 12437949, 16711680, 16777215
	};

	/**
	 * The tables above under the names the game code reads them by: the time limit of each level
	 * in seconds, the random bonus values
	 * and their animations (read with one index, so both have the same length), and the sprite
	 * bank index of a layout record's sprite set.
	 */
	int[] timeLimits = defaultTimes;
	int[] pixelSizes = powersOf4;
	int[] frameIds = thresholds;
	int[] skipIds = indexMap;
	int[] spriteSetIds = indexMap;
}
