package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

interface Tables
{
	public static final int delays[] =
	{
		300, 300, 300, 300, 300, 300, 300, 300, 300, 300
	};
	/**
	 * Five stops from contentWidth to leftMargin in quarter steps; the last entry equals
	 * leftMargin exactly.
	 */
	public static final int barStops[] =
	{
		ScreenMetrics.contentWidth + ((ScreenMetrics.leftMargin - ScreenMetrics.contentWidth) * 0) / 4, ScreenMetrics.contentWidth + ((ScreenMetrics.leftMargin - ScreenMetrics.contentWidth) * 1) / 4, ScreenMetrics.contentWidth + ((ScreenMetrics.leftMargin - ScreenMetrics.contentWidth) * 2) / 4, ScreenMetrics.contentWidth + ((ScreenMetrics.leftMargin - ScreenMetrics.contentWidth) * 3) / 4, ScreenMetrics.contentWidth + ((ScreenMetrics.leftMargin - ScreenMetrics.contentWidth) * 4) / 4
	};
	public static final int paletteA[] =
	{
		-2162688, -27015, -2162688
	};
	public static final int paletteB[] =
	{
		-2162688, -27015, -814, -2162688
	};
	/**
	 * Seven rules of six ints each; 42 values in total.
	 */
	public static final int spawnRules[] =
	{
		12, 50000, 25, 15, 1, 0, 12, 50000, 50, 15, 1, 0, 4, 4, 200, 30, 1, 30, 
		3, 3, 0, 30, 1, 9, 12, 50000, 35, 15, 1, 0, 5, 10, 70, 30, 1, 15, 
		5, 10, 70, 30, 1, 15
	};
	/**
	 * Nine values oscillating around 15 by ±2.
	 */
	public static final int waveTable[] =
	{
		15, 16, 17, 16, 15, 14, 13, 14, 15
	};
	public static final int idList[] =
	{
		3, -1, 10, 11, 12, 14
	};
	public static final int shifts[] =
    {
            4, 16, 64, 256
    };
    public static final int speeds[] =
    {
        94, 96, 98, 100
    };
	/**
	 * Six colour pairs as 24-bit RGB ints.
	 */
	public static final int colorPairs[] =
	{
		16773120,0,0,16777215,16777215,12993312, 1791, 16777215, 0xff0000, 0, 16711680, 16777215
	};
	public static final int colorList[] =
    {
        16777215, 66355, 78081, 12437949, 16711680, 16777215
    };
	/**
	 * The tables above under the names the game code reads them by: per-kind rows of six in
	 * spawnRules, the swing curve in barStops, the direction animations in waveTable, the random
	 * bonus sprites and animations in shifts and speeds, the sprite bank indexes in idList.
	 */
	public static final int weaponStats[] = spawnRules;
	public static final int stageParams[] = spawnRules;
	public static final int groupPairs[] = spawnRules;
	public static final int itemInfo[] = spawnRules;
	public static final int swingStrength[] = barStops;
	public static final int directionFrames[] = waveTable;
	public static final int iconIds[] = shifts;
	public static final int iconFrames[] = speeds;
	public static final int imageIds[] = idList;
}
