package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

interface Constants{
	/**
	 * Angles 0..360 in 15-degree steps converted once through Engine.toAngle; the offset names
	 * hold 3, 9 and 23 degrees.
	 */
	int angle0=Engine.toAngle(0);
	int angle15=Engine.toAngle(15);
	int angle30=Engine.toAngle(30);
	int angle45=Engine.toAngle(45);
	int angle60=Engine.toAngle(60);
	int angle75=Engine.toAngle(75);
	int angle90=Engine.toAngle(90);
	int angle105=Engine.toAngle(105);
	int angle120=Engine.toAngle(120);
	int angle135=Engine.toAngle(135);
	int angle150=Engine.toAngle(150);
	int angle165=Engine.toAngle(165);
	int angle180=Engine.toAngle(180);
	int angle195=Engine.toAngle(195);
	int angle210=Engine.toAngle(210);
	int angle225=Engine.toAngle(225);
	int angle240=Engine.toAngle(240);
	int angle255=Engine.toAngle(255);
	int angle270=Engine.toAngle(270);
	int angle285=Engine.toAngle(285);
	int angle300=Engine.toAngle(300);
	int angle315=Engine.toAngle(315);
	int angle330=Engine.toAngle(330);
	int angle345=Engine.toAngle(345);
	int angle360=Engine.toAngle(360);
	int offset3=Engine.toAngle(3);
	int offset9=Engine.toAngle(9);
	int offset23=Engine.toAngle(23);
}
