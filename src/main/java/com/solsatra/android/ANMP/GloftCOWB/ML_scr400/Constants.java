/*
 * Holds this build's layout, speed, timing and fixed-point numbers as one pool of static fields
 * that the rest of the game reads directly. Apart from the four final fields, every field can be
 * reassigned at run time. A field set from another field copies the value once, so a later change
 * to the source does not reach the copy. The array fields, by contrast, share the very array
 * objects they are set from. The first read of a non-final field initialises this class, which
 * calls GameScreen.getScreenWidth and so also initialises GameScreen if it has not run yet.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

/**
 * The screen-size constants of the 400 x 240 landscape build. screenWidth, screenHeight, unit and
 * tileSize are final, so the constant interfaces that derive from them need no class
 * initialisation; the other fields are plain statics, each holding the value of the fields above
 * it at class initialisation.
 */
public final class Constants
{
	public static int originX = 0;

	public static int originY = 0;

	public static final int screenHeight = 240;

	public static final int screenWidth = 400;

	public static int scrollX = 0;

	/**
	 * Copied once from the 400 x 240 screen size above.
	 */
	public static int viewWidth = Constants.screenWidth;

	public static int viewHeight = Constants.screenHeight;

	public static int clipWidth = Constants.screenWidth;

	/**
	 * 102400 is 100 * 1024.
	 */
	public static int memoryBudget = 102400; // 100k

	public static final int unit = 20;

	/**
	 * 20 / 2 = 10; minJump, reachDist and turnDelay below scale it to -50, 20 and 20.
	 */
	public static int smallStep = Constants.unit / 2;

	public static final int tileSize = 20;

	/**
	 * Copied from ScreenConstants.limit once at class initialisation, as defaultHeight,
	 * defaultWidth and defaultSize are from ScreenConstants.
	 */
	public static int defaultLimit = ScreenConstants.limit;

	public static int cellSize = Constants.unit;

	public static int gridSize = Constants.unit;

	private static int hudTop = 26;

	private static int hudBottom = 60;

	private static int hudBottomAlt = 60 + 32;

	public static int menuSpacing = 11;

	public static int maxTextWidth = 150;

	public static int iconSize = 8;

	public static int fadeSteps = 6;

	/**
	 * (3 - 1) * 4 = 8.
	 */
	public static int slotCount = (3 - 1) * 4;

	public static int cameraDistance = Constants.tileSize * 6; // 120

	/**
	 * 20 * 5 = 100.
	 */
	public static int cameraLimit = Constants.tileSize * 5;

	public static int panelHeight = 40;

	public static int panelWidth = 140;

	public static int bitmapSize = 192;

	public static int largeWidth = 226;

	/**
	 * 20 * 2 / 2 = 20.
	 */
	public static int margin = Constants.unit * 2 / 2;

	/**
	 * The padding above and below a text box.
	 */
	public static int lineHeight = 4;

	public static int labelHeight = 11;

	public static int borderSize = 2 * 2;

	public static int lineSpacing = Constants.lineHeight;

	public static int mapLength = 600;

	/**
	 * Evaluated once at class initialisation through GameScreen's size getters: rightEdge is that
	 * width minus 20, while bottomEdge and lowerEdge are the height minus 60 and 20. None of them
	 * is recomputed if the size reported later differs.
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
	 * 240 * 13.0f / 16.0f = 195.0, cast to 195; cutoffRight takes the same value.
	 */
	public static int cutoffLeft = (int) (Constants.screenHeight * 13.0f / 16.0f);

	public static int cutoffRight = (int) (Constants.screenHeight * 13.0f / 16.0f);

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
	 * With screenHeight 240: 1280; fixedRight is 2560, fixedQuarterRight 640.
	 */
	public static int fixedWidth = (Constants.screenHeight * 16 / 3);

	public static int fixedRight = (Constants.screenHeight * 32 / 3);

	public static int fixedHeight = 1280;

	public static int fixedBottom = 2560;

	public static int fixedHalfWidth = 1792;

	public static int fixedQuarterRight = fixedRight / 4;

	/**
	 * 1280 / 4 = 320.
	 */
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
	 * -5 * 10 = -50.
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

	/**
	 * Config.scaleBase and Config.scaleTop are compile-time constants, 256 and 1560, so copying
	 * them does not initialise Config. scaleMid below is (256 + 1560) >> 1 = 908.
	 */
	public static int baseScale = Config.scaleBase;

	public static int scaleMax = Config.scaleTop;

	public static int scaleMid = (baseScale + scaleMax) >> 1;

	public static int fixedWide = 1280;

	public static int fixedNeg = -1024;

	/**
	 * With screenHeight 240: 2560 * 5 = 12800.
	 */
	public static int fixedBig = (Constants.screenHeight * 32 / 3 * 5);

	/**
	 * 2560 * 4 = 10240. Of the same pattern, wideFixed is 12800, fixedMid5 is 5120 and fixedMid10
	 * is 10240.
	 */
	public static int fixedHuge = (Constants.screenHeight * 32 / 3 * 4);

	public static int negEighty = -80;

	/**
	 * Integer division of 80 by ScreenConstants.unitSize, truncated toward zero.
	 */
	public static int negEightyDiv = (-negEighty / ScreenConstants.unitSize);

	public static int negSixty = -60;

	static int wideFixed = (Constants.screenHeight * 32 / 3 * 5);

	static int fixedMax = 7680;

	static int fixedMid5 = (Constants.screenHeight * 32 / 3 * 2);

	static int fixedMid10 = (Constants.screenHeight * 32 / 3 * 4);

	/**
	 * A one-row table; excludedSprites later refers to this same array object.
	 */
	static int[][] pairTable = { { 0, 3 } };

	public static int negTwenty = -20;

	public static int baseIndex = 0;

	public static int frameIndex = 0;

	public static int cursorIndex = 0;

	static int angleHalf = 45;

	static int gapSmall = 2;

	/**
	 * 400 - 2 * 45 = 310.
	 */
	static int bodyHeight = Constants.screenWidth - 2
			* Constants.angleHalf;

	static int hudGap = 40;

	static int hudLarge = 56;

	/**
	 * 45 + 50 = 95.
	 */
	private static int hudOffset = Constants.angleHalf + 50;

	static int hudSmall = 6;

	static int hudMedium = 12;

	static int hudTiny = 2;

	static int hudSixty = 60;

	static int hudZero = 0;

	static int hudNone = 0;

	/**
	 * 240 - 4 * 16 - 6 = 170.
	 */
	static int hudRight = Constants.screenHeight - 4 * 16 - 6;

	static int hudBase = 0;

	static int hudMask = -1610612736;

	static int hudLabel = 2 * 10;

	static int hudTen = 10;

	static int hudSix = 6;

	static int hudPad = 6;

	static int hudFive = 5;

	static int hudWide = 130;

	/**
	 * 8 * 5 = 40; hudHalfNeg below is -(130 >> 1) = -65 and hudSumNeg is -(40 + 6) = -46.
	 */
	static int hudForty = 8 * Constants.hudFive;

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

	/**
	 * 600 / 6 = 100.
	 */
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

	/**
	 * -6 * 10 - 5 = -65; fortyFour is 44 and fiftyFive is 55.
	 */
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

	// The values below are the names the game code reads; where this build's pool above already
	// holds the number, they take it from there. World distances and speeds count 20-pixel tiles.

	// Map tiles and screen cells.
	public static int tileWidth = Constants.tileSize;

	public static int tileHeight = Constants.tileSize;

	public static int cellWidth = Constants.tileSize;

	public static int cellHeight = Constants.tileSize;

	public static int cellW = Constants.tileSize;

	public static int cellH = Constants.tileSize;

	/**
	 * 400 and 240, the whole screen size.
	 */
	public static int mapW = Constants.screenWidth;

	public static int mapH = Constants.screenHeight;

	/**
	 * The quadrant grid inside a tile: half a tile each way.
	 */
	public static int gridCellWidth = Constants.smallStep;

	public static int gridCellHeight = Constants.smallStep;

	public static int uc = Constants.tileSize;

	public static int cornerWidth = Constants.tileSize;

	public static int cornerHeight = Constants.tileSize;

	// The camera.
	public static int canvasHeight = Constants.screenHeight;

	public static int viewportHeight = Constants.screenHeight;

	/**
	 * Half the screen width in 8.8 fixed point is taken off the player's x.
	 */
	public static int halfTileX = Constants.screenWidth << 8;

	public static int maxSpeedX = 13;

	public static int maxSpeedY = 4;

	public static int runSpeedX = 30;

	public static int followSpeedX = 30;

	public static int followSpeedY = 30;

	public static int TILE_TOLERANCE = 266;

	public static int cameraStepX = 20;

	public static int cameraStepY = 20;

	public static int viewRange = Constants.screenWidth;

	// Actor tables (rows of six ints) and small id tables.
	public static int[] kindData = PaletteConstants.animParams;

	/**
	 * slotCost and kindData hold the same PaletteConstants.animParams array object, so a write
	 * through either name shows in both and in PaletteConstants.
	 */
	public static int[] slotCost = PaletteConstants.animParams;

	/**
	 * curve, emitterFrames, randomItemIds, randomItemAnims and spriteIds likewise share their
	 * PaletteConstants arrays rather than copying them.
	 */
	public static int[] curve = PaletteConstants.stops;

	public static int[] emitterFrames = PaletteConstants.waveOffsets;

	public static int[] randomItemIds = PaletteConstants.sizeSteps;

	public static int[] randomItemAnims = PaletteConstants.keyCodes;

	/**
	 * The sprites[] slot of a layout sprite index (the same table as PaletteConstants.spriteIndex).
	 */
	public static int[] spriteIds = PaletteConstants.tileIds;

	/**
	 * The same array object as pairTable, not a copy.
	 */
	static int[][] excludedSprites = Constants.pairTable;

	// Angles.
	public static int ANGLE_A = AngleConstants.angle135;

	/**
	 * The ANGLE_ fields and the direction fields copy AngleConstants values once at
	 * initialisation. directionRight and WALK_RIGHT both take angle0, while directionLeft and
	 * WALK_LEFT take angle180.
	 */
	public static int ANGLE_B = AngleConstants.angle225;

	public static int ANGLE_C = AngleConstants.angle315;

	public static int ANGLE_D = AngleConstants.angle360;

	public static int ANGLE_E = AngleConstants.angle0;

	public static int ANGLE_F = AngleConstants.angle45;

	public static int directionLeft = AngleConstants.angle180;

	public static int directionRight = AngleConstants.angle0;

	public static int WALK_LEFT = AngleConstants.angle180;

	public static int WALK_RIGHT = AngleConstants.angle0;

	public static int angleRange = AngleConstants.angle30;

	// Actor behaviour.
	public static int defaultCounter = Constants.hitPoints;

	/**
	 * 200 units of altitude in 8.8 fixed point.
	 */
	public static int defaultExtra = 51200;

	/**
	 * -60; of the heights below, carryAltitudeLow and liftHeight are -80, while carryAltitudeHigh
	 * and lowLiftHeight are -60.
	 */
	public static int raisedHeight = Constants.negSixty;

	public static int widthPercent = 40;

	public static int heightPercent = 30;

	public static int arcFrames = 8;

	/**
	 * 1280, from fixedWide.
	 */
	public static int gravityStep = Constants.fixedWide;

	public static int attackSpan = 400;

	public static int carryAltitudeLow = Constants.negEighty;

	public static int carryAltitudeHigh = Constants.negSixty;

	public static int rangedSightRange = 240;

	public static int sightRange = 240;

	public static int attackRange = 20;

	public static int fallSpeed = 5;

	public static int liftHeight = Constants.negEighty;

	public static int lowLiftHeight = Constants.negSixty;

	public static int liftStep = 5;

	/**
	 * 12800; extraLimit below is 7680.
	 */
	public static int edgeInset = Constants.fixedBig;

	public static int extraLimit = Constants.fixedMax;

	public static int nudgeX = 2560;

	public static int HALF_WIDTH = Constants.screenWidth;

	public static int HALF_HEIGHT = Constants.screenHeight;

	public static int DEAD_ZONE = 20;

	public static int STEP_SPEED = 5;

	/**
	 * 20 / 2 = 10.
	 */
	public static int NEAR_DIST = Constants.halfUnitLen;

	/**
	 * 908, the midpoint of MIN_SPEED 256 and MAX_SPEED 1560; SPEED_UP is 1280 and SPEED_DOWN is
	 * -1024.
	 */
	public static int SPEED_REST = Constants.scaleMid;

	public static int SPEED_UP = Constants.fixedWide;

	public static int SPEED_DOWN = Constants.fixedNeg;

	public static int MIN_SPEED = Constants.baseScale;

	public static int MAX_SPEED = Constants.scaleMax;

	public static int PULSE_PERIOD = 16;

	public static int PULSE_STEP = 40;

	/**
	 * 100, as are defaultCounter and spawnParam.
	 */
	public static int PULSE_MAX = Constants.hitPoints;

	/**
	 * 12800; EDGE_MARGIN is 10240.
	 */
	public static int EDGE_OFFSET = Constants.fixedBig;

	public static int EDGE_MARGIN = Constants.fixedHuge;

	/**
	 * 400 / 2 = 200, as is HIDDEN_X; SPAWN_Y is -50 and FALL_SPEED is 2.
	 */
	public static int SPAWN_X = Constants.screenWidth / 2;

	public static int SPAWN_Y = Constants.minJump;

	public static int FALL_SPEED = Constants.maxBounce;

	public static int HIDDEN_X = Constants.screenWidth / 2;

	/**
	 * 260, from fallLimit.
	 */
	public static int MENU_OFFSET = Constants.fallLimit;

	// Bars and boxes drawn over actors.
	public static int wL = 3;

	/**
	 * 3, the value of wL.
	 */
	public static int healthBarHeight = Constants.wL;

	public static int barW = 40;

	public static int barH = 3;

	public static int effectClipTop = 20;

	public static int effectOffsetY = Constants.negEighty;

	public static int progressBarWidth = 20;

	public static int progressBarHeight = 4;

	public static int progressBarOffsetY = -55;

	public static int progressMax = 100;

	public static int timerBoxWidth = 55;

	public static int timerBoxHeight = 15;

	// The player.
	public static int runSpeed = Constants.gaugeMid;

	/**
	 * 1792; runSpeed above is 3072, while leftSpeed and rightSpeed below are 2048 and 4096.
	 */
	public static int jumpVelocity = Constants.fixedNear;

	public static int leftSpeed = Constants.fixedMedium;

	public static int rightSpeed = Constants.fixedLarge;

	public static int walkSpeedX = 2560;

	public static int walkSpeedY = 1280;

	public static int mountSpeedX = 2560;

	public static int mountSpeedY = Constants.fixedNear;

	public static int crawlSpeedX = 640;

	public static int crawlSpeedY = 320;

	public static int flySpeedX = 768;

	public static int flySpeedY = 512;

	/**
	 * 5120; rollSpeedY is 3072, and rollDecelX and rollDecelY are both 512.
	 */
	public static int rollSpeedX = Constants.gaugeMax;

	public static int rollSpeedY = Constants.gaugeMid;

	public static int rollDecelX = Constants.fixedTiny;

	public static int rollDecelY = Constants.fixedTiny;

	public static int guardDistance = Constants.fixedWide;

	/**
	 * 12800.
	 */
	public static int baseLayer = Constants.fixedBig;

	public static int walkDelay = Constants.negEighty;

	public static int dropOffset = Constants.negSixty;

	public static int shiftShort = 150;

	public static int shiftLong = 180;

	public static int ropeLength = 38400;

	public static int spawnParam = Constants.hitPoints;

	public static int dashDist = 160;

	/**
	 * -65; barWidth and barSpan are both 44, so barWidth / 8 is 5 in integer division.
	 */
	public static int barOffsetY = Constants.negSixtyFive;

	public static int barWidth = Constants.fortyFour;

	public static int barSpan = Constants.fortyFour;

	/**
	 * Ticks per second of the aiming bar: it moves barWidth / 8 pixels a tick and is judged after
	 * five seconds.
	 */
	public static int frameRate = 16;

	// Effects and the screen.
	public static int layerBack = Constants.fixedMax;

	/**
	 * 5120; layerBack above is 7680, while layerFront and layerTop are 10240 and 12800.
	 */
	public static int layerMiddle = Constants.fixedMid5;

	public static int layerFront = Constants.fixedMid10;

	public static int layerTop = Constants.wideFixed;

	public static int spawnOffset = 20;

	/**
	 * The action button frames are anchored at the bottom right corner.
	 */
	public static int centerX = Constants.screenWidth;

	public static int centerY = Constants.screenHeight;

	/**
	 * 132, the value of mapWidth.
	 */
	public static int iconWidth = Constants.mapWidth;

	public static int barMaxHeight = Constants.pauseOffset;

	/**
	 * 240 * 3 / 4 = 180.
	 */
	public static int titleY = Constants.screenHeight * 3 / 4;

	public static int tileTextPadding = 2;

	public static int overlayY = Constants.screenHeight;

	public static int panelMargin = 5;

	/**
	 * 4; scrollStart is 20.
	 */
	public static int scrollSpeed = Constants.repeatRate;

	public static int scrollStart = Constants.hudTwenty;

	public static int scrollLimit = 0;

	public static int blinkPeriod = 100;

	public static int blinkInterval = 100;

	public static int fadeLength = 600;

	public static int fadeStep = 10;

	public static int timerMode = 0;

	public static int fadeIn = 0;

	public static int fadeOut = 0;

	// Menus and text.
	public static int marginX = 10;

	public static int topTextY = 50;

	public static int bottomTextY = 105;

	/**
	 * 150, from maxTextWidth; the option and pause menu spacings take menuSpacing, 11.
	 */
	public static int textWidth = Constants.maxTextWidth;

	public static int textVisibleLines = 5;

	public static int optionsMenuSpacing = Constants.menuSpacing;

	public static int pauseMenuSpacing = Constants.menuSpacing;

	public static int levelMenuSpacing = 4;

	public static int loadingAnimX = 96;

	public static int loadingAnimY = 113;

	public static int badgeX = 280;

	public static int badgeY = 210;

	public static int wideBadgeX = 240;

	public static int wideBadgeY = 200;

	/**
	 * 10; rowSpacing is also 10, and toggleShift is 20.
	 */
	public static int rowHeight = Constants.mapTen;

	public static int rowSpacing = Constants.mapTen;

	public static int toggleShift = Constants.hudTwenty;

	public static int togglePadding = 0;

	public static int extraShift = 19;

	/**
	 * The touch HUD clamps a swipe to this many pixels a frame.
	 */
	public static int maxScroll = Constants.mapTen;

	// The dialog box (no actor) and the speech bubble over an actor.
	public static int dialogX = Constants.angleHalf;

	/**
	 * 310, so a box starting at dialogX 45 ends at 355, leaving 45 to the 400 edge.
	 */
	public static int dialogWidth = Constants.bodyHeight;

	/**
	 * The box slides in from -(dialogHeight + dialogBottomMargin) to dialogHeight.
	 */
	public static int dialogHeight = Constants.gapSmall;

	/**
	 * 40; with dialogHeight 2, the slide starts at -(2 + 40) = -42.
	 */
	public static int dialogBottomMargin = Constants.hudGap;

	/**
	 * 170, from hudRight.
	 */
	public static int dialogLowerOffsetY = Constants.hudRight;

	public static int dialogTextOffsetY = Constants.hudMedium;

	public static int dialogLinesPerPage = Constants.hudTiny;

	public static int dialogSlideStep = Constants.hudEight;

	/**
	 * The text starts at hudOffset, right of the portrait.
	 */
	public static int portraitWidth = Constants.hudOffset - Constants.angleHalf;

	/**
	 * 0; portraitWidth above is 95 - 45 = 50.
	 */
	public static int portraitTextGap = Constants.hudZero;

	public static int promptInsetX = 25;

	public static int promptInsetY = -25;

	public static int overlayColor = Constants.hudMask;

	public static int overlayHeight = Constants.hudLarge;

	public static int textPadding = Constants.hudSmall;

	/**
	 * 130 by bubbleHeight 40. bubbleOffsetX is -65, half of 130 negated, and bubbleOffsetY is -46,
	 * that is 40 plus textPadding 6, negated.
	 */
	public static int bubbleWidth = Constants.hudWide;

	public static int bubbleHeight = Constants.hudForty;

	public static int bubbleOffsetX = Constants.hudHalfNeg;

	public static int bubbleOffsetY = Constants.hudSumNeg;

	/**
	 * 20 by bubbleArcHeight 15.
	 */
	public static int bubbleArcWidth = Constants.hudLabel;

	public static int bubbleArcHeight = Constants.hudFifteen;

	public static int bubbleGrowStep = Constants.hudTwenty;

	public static int bubbleLinesPerPage = Constants.hudTwo;

	public static int bubbleDefaultDuration = Constants.hudThirty;

	public static int bubbleFillColor = Constants.hudUnset;

	/**
	 * 15; tailWidth and tailHeight are 12, and tailTipOffsetX is 10.
	 */
	public static int tailOffsetX = Constants.hudFifteen;

	public static int tailWidth = Constants.hudMedium;

	public static int tailHeight = Constants.hudMedium;

	public static int tailTipOffsetX = Constants.hudTen;
}
