package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

interface Constants{
	/**
	 * Angles 0..360 in 15-degree steps converted once through Engine.toAngle; the offset names
	 * hold 3, 9 and 23 degrees.
	 */
	int angle0=MathUtil.toAngle(0);
	int angle15=MathUtil.toAngle(15);
	int angle30=MathUtil.toAngle(30);
	int angle45=MathUtil.toAngle(45);
	int angle60=MathUtil.toAngle(60);
	int angle75=MathUtil.toAngle(75);
	int angle90=MathUtil.toAngle(90);
	int angle105=MathUtil.toAngle(105);
	int angle120=MathUtil.toAngle(120);
	int angle135=MathUtil.toAngle(135);
	int angle150=MathUtil.toAngle(150);
	int angle165=MathUtil.toAngle(165);
	int angle180=MathUtil.toAngle(180);
	int angle195=MathUtil.toAngle(195);
	int angle210=MathUtil.toAngle(210);
	int angle225=MathUtil.toAngle(225);
	int angle240=MathUtil.toAngle(240);
	int angle255=MathUtil.toAngle(255);
	int angle270=MathUtil.toAngle(270);
	int angle285=MathUtil.toAngle(285);
	int angle300=MathUtil.toAngle(300);
	int angle315=MathUtil.toAngle(315);
	int angle330=MathUtil.toAngle(330);
	int angle345=MathUtil.toAngle(345);
	int angle360=MathUtil.toAngle(360);
	int offset3=MathUtil.toAngle(3);
	int offset9=MathUtil.toAngle(9);
	int offset23=MathUtil.toAngle(23);
	/**
	 * Angles the game code names, taken from the ones above.
	 * Directions: 0 faces right, 180 faces left.
	 */
	int restAngle=angle90;
	int leftAngle=angle180;
	int rightAngle=angle0;
	int DIR_LEFT=angle180;
	int DIR_RIGHT=angle0;
	int angleLeft=angle180;
	int angleRight=angle0;
	/**
	 * The eight direction frames of adjustFrame, bounded in this order.
	 */
	int DIR_A0=angle255;
	int DIR_A1=angle285;
	int DIR_A2=angle345;
	int DIR_A3=angle360;
	int DIR_B0=angle0;
	int DIR_B1=angle15;
	int DIR_B2=angle75;
	int DIR_B3=angle105;
	int DIR_B4=angle165;
	int DIR_B5=angle195;
	int FACING_LEFT_MIN=angle90;
	int FACING_LEFT_MAX=angle270;
	int SPEED_A=angle315;
	int SPEED_B=angle225;
	int fullTurn=angle360;
	int mirrorX=angle180;
	int frontAngleMin=angle90;
	int frontAngleMax=angle270;
	int angleFlipMin=angle90;
	int angleFlipMax=angle270;
	int angleShortMin=angle225;
	int angleShortMax=angle315;
	int DIR_ARC_START=angle75;
	int DIR_ARC_END=angle105;
	/**
	 * The sectors in which a close target counts: right is 315..360 and 0..45, left 135..225.
	 */
	int leftSectorStart=angle135;
	int leftSectorEnd=angle225;
	int rightSectorStart=angle315;
	int rightSectorEnd=angle45;
	/**
	 * Direction arrows: (angle + angleBias) / angleStep picks one of the arrow frames.
	 */
	int angleBias=offset23;
	int angleStep=angle45;
	/**
	 * Width of the aiming cone (also the debug view cone), and the swing limits of the player.
	 */
	int arcWidth=angle30;
	int upperAngle=angle105;
	int lowerAngle=angle75;
	/**
	 * The screen this build draws: 800 x 480 landscape, at the design size.
	 */
	int screenWidth=800;
	int screenHeight=480;
	int scale=1;
}
