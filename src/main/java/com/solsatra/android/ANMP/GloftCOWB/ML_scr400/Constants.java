package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

/**
 * The fields are plain statics, not final, so each holds the value of the fields above it at class
 * initialisation; changing one later does not update the values derived from it.
 */
public final class Constants
{
	public static int originX = 0;

	public static int originY = 0;

	public static int screenHeight = 400;

	public static int screenWidth = 240;

	public static int scrollX = 0;

	/**
	 * Copied once from the 240 x 400 screen size above.
	 */
	public static int viewWidth = Constants.screenWidth;

	public static int viewHeight = Constants.screenHeight;

	public static int clipWidth = Constants.screenWidth;

	public static int memoryBudget = 102400; // 100k

	public static int unit = 20;

	public static int smallStep = Constants.unit / 2;

	public static int tileSize = 20;

	public static int defaultLimit = ScreenConstants.limit;

	public static int cellSize = Constants.unit;

	public static int gridSize = Constants.unit;

	private static int hudTop = 26;

	private static int hudBottom = 60;

	private static int hudBottomAlt = 60 + 32;

	public static int menuSpacing = 7;

	public static int maxTextWidth = 150;

	public static int iconSize = 8;

	public static int fadeSteps = 6;

	/**
	 * 2 * 4 = 8.
	 */
	public static int slotCount = (3 - 1) * 4;

	public static int cameraDistance = Constants.tileSize * 6; // 120

	public static int cameraLimit = Constants.tileSize * 5;

	public static int panelHeight = 40;

	public static int panelWidth = 140;

	public static int bitmapSize = 192;

	public static int largeWidth = 226;

	public static int margin = Constants.unit * 2 / 2;

	public static int lineHeight = 11;

	public static int labelHeight = 11;

	public static int borderSize = 2 * 2;

	public static int lineSpacing = Constants.lineHeight;

	public static int mapLength = 600;

	/**
	 * These call GameScreen when the class is initialised, so that class must be able to give
	 * screen sizes by then.
	 */
	public static int rightEdge = GameScreen.getScreenWidth() - 20;

	public static int bottomEdge = GameScreen.getScreenHeight() - 60;

	public static int lowerEdge = GameScreen.getScreenHeight() - 20;

	public static int inputDelay = 10;

	public static int repeatDelay = 20;

	public static int repeatRate = 4;

	public static int dragLimit = 300;

	public static int bgHeight = 220;

	/**
	 * 240 * 13 / 16 = 195.
	 */
	public static int cutoffLeft = (int) (Constants.screenWidth * 13.0f / 16.0f);

	public static int cutoffRight = (int) (Constants.screenWidth * 13.0f / 16.0f);

	public static int pickRadius = 10;

	public static int spriteHeight = 13;

	public static int speedX = 4;

	public static int pullDistance = 30;

	public static int pushDistance = 30;

	public static int pauseOffset = 30;

	public static int idleTime = 0;

	public static int saveBudget = 38400;

	public static int lastAnim = 0;

	public static int lastSound = 0;

	/**
	 * With screenWidth 240: 1280; fixedRight is 2560, fixedQuarterRight 640.
	 */
	public static int fixedWidth = (Constants.screenWidth * 16 / 3);

	public static int fixedRight = (Constants.screenWidth * 32 / 3);

	public static int fixedHeight = 1280;

	public static int fixedBottom = 2560;

	public static int fixedHalfWidth = 1792;

	public static int fixedQuarterRight = fixedRight / 4;

	public static int fixedQuarterBottom = fixedHeight / 4;

	public static int gaugeMax = 5120;

	public static int gaugeMid = 3072;

	public static int fixedHalfUnit = 512;

	public static int fixedSmall = 512;

	public static int fixedMid = 768;

	public static int fixedTiny = 512;

	public static int fixedSpan = 1280;

	public static int fixedLarge = 4096;

	public static int fixedGauge = 3072;

	public static int fixedMedium = 2048;

	public static int fixedNear = 1792;

	public static int hitPoints = (100);

	public static int fallLimit = 260;

	public static int minFall = -80;

	public static int stepHeight = 20;

	public static int defaultHeight = ScreenConstants.fullSize;

	/**
	 * With smallStep 10: -50.
	 */
	public static int minJump = -5 * Constants.smallStep;

	public static int defaultWidth = ScreenConstants.fullSize;

	public static int noValue = 0;

	public static int maxBounce = 2;

	public static int reachDist = 2 * Constants.smallStep;

	public static int maxSpeed = 100;

	public static int defaultSize = ScreenConstants.unitSize;

	public static int turnDelay = 2 * Constants.smallStep;

	public static int retryCount = 4;

	public static int leftLimit = -55;

	public static int halfUnitLen = Constants.unit / 2;

	public static int baseScale = Config.scaleBase;

	public static int scaleMax = Config.scaleTop;

	/**
	 * With unit 20: (256 + 1560) >> 1 = 908.
	 */
	public static int scaleMid = (baseScale + scaleMax) >> 1;

	public static int fixedWide = 1280;

	public static int fixedNeg = -1024;

	/**
	 * With screenWidth 240: 2560 * 5 = 12800.
	 */
	public static int fixedBig = (Constants.screenWidth * 32 / 3 * 5);

	public static int fixedHuge = (Constants.screenWidth * 32 / 3 * 4);

	public static int negEighty = -80;

	/**
	 * 80 divided by ScreenConstants.unitSize; this needs unitSize to be non-zero.
	 */
	public static int negEightyDiv = (-negEighty / ScreenConstants.unitSize);

	public static int negSixty = -60;

	static int wideFixed = (Constants.screenWidth * 32 / 3 * 5);

	static int fixedMax = 7680;

	static int fixedMid5 = (Constants.screenWidth * 32 / 3 * 2);

	static int fixedMid10 = (Constants.screenWidth * 32 / 3 * 4);

	static int[][] pairTable = { { 0, 3 } };

	public static int negTwenty = -20;

	public static int baseIndex = 0;

	public static int frameIndex = 0;

	public static int cursorIndex = 0;

	static int angleHalf = 45;

	static int gapSmall = 2;

	/**
	 * angleHalf must be declared above this line or it would still read 0 here; 400 - 90 = 310.
	 */
	static int bodyHeight = Constants.screenHeight - 2
			* Constants.angleHalf;

	static int hudGap = 40;

	static int hudLarge = 56;

	private static int hudOffset = Constants.angleHalf + 50;

	static int hudSmall = 6;

	static int hudMedium = 12;

	static int hudTiny = 2;

	static int hudSixty = 60;

	static int hudZero = 0;

	static int hudNone = 0;

	/**
	 * 240 - 64 - 6 = 170.
	 */
	static int hudRight = Constants.screenWidth - 4 * 16 - 6;

	static int hudBase = 0;

	static int hudMask = -1610612736;

	static int hudLabel = 2 * 10;

	static int hudTen = 10;

	static int hudSix = 6;

	static int hudPad = 6;

	static int hudFive = 5;

	static int hudWide = 130;

	static int hudForty = 8 * Constants.hudFive;

	/**
	 * hudWide 130 gives -65; hudSumNeg is -(40 + 6) = -46.
	 */
	static int hudHalfNeg = -(Constants.hudWide >> 1);

	static int hudSumNeg = -(Constants.hudForty + Constants.hudPad);

	static int hudTwenty = 2 * Constants.hudTen;

	static int hudFifteen = 15;

	static int hudThirty = 2 * Constants.hudFifteen;

	static int hudTwo = 2;

	static int hudNil = 0;

	static int hudUnset = -1;

	static int hudEight = 8;

	public static int menuIndex = 0;

	public static int menuPage = 0;

	public static int menuCount = 5;

	public static int menuRows = 4;

	public static int menuStep = 20;

	public static int menuBase = 0;

	public static int menuOffset = 0;

	public static int menuNegFifteen = -15;

	public static int menuNegTwentyFive = -25;

	public static int menuThree = 3;

	public static int mapSixth = Constants.mapLength / 6;

	public static int mapOrigin = 0;

	public static int mapTen = 10;

	public static int mapZero = 0;

	public static int mapStep = 10;

	public static int mapCol = 0;

	public static int mapRow = 0;

	public static int mapLayer = 0;

	public static int mapFlag = 0;

	public static int mapCount = 0;

	public static int mapWidth = 132;

	public static int mapX = 0;

	public static int mapY = 40;

	public static int mapDepth = 3;

	public static int sceneA = 0;

	public static int sceneB = 0;

	public static int sceneC = 0;

	static int negSixtyFive = -6 * 10 - 5;

	static int fortyFour = 4 * 10 + 4;

	static int seven = 7;

	static int introState = 0;

	static int fiftyFive = 5 * 10 + 5;

	static int fifteen = 15;

	public static int stateA = 0;

	public static int stateB = 0;

	public static int stateC = 0;

	public static int stateD = 0;

	public static int stateE = 0;

	public static int stateF = 0;

	public static int introWidth = 150;

	public static int introHeight = 180;
}
