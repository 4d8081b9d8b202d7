/*
 * Holds angle values converted once by MathUtil.toAngle, one for each multiple of 15 degrees from
 * 0 to 360, plus 3, 9 and 23 degrees. As interface fields they are implicitly public static final
 * and are computed when the interface is first initialized. Any type that implements it reads them
 * unqualified, without repeating the conversion.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

interface AngleConstants {
    int angle0 = MathUtil.toAngle(0);
    int angle15 = MathUtil.toAngle(15);
    int angle30 = MathUtil.toAngle(30);
    int angle45 = MathUtil.toAngle(45);
    int angle60 = MathUtil.toAngle(60);
    int angle75 = MathUtil.toAngle(75);
    int angle90 = MathUtil.toAngle(90);
    int angle105 = MathUtil.toAngle(105);
    int angle120 = MathUtil.toAngle(120);
    int angle135 = MathUtil.toAngle(135);
    int angle150 = MathUtil.toAngle(150);
    int angle165 = MathUtil.toAngle(165);
    int angle180 = MathUtil.toAngle(180);
    int angle195 = MathUtil.toAngle(195);
    int angle210 = MathUtil.toAngle(210);
    int angle225 = MathUtil.toAngle(225);
    int angle240 = MathUtil.toAngle(240);
    int angle255 = MathUtil.toAngle(255);
    int angle270 = MathUtil.toAngle(270);
    int angle285 = MathUtil.toAngle(285);
    int angle300 = MathUtil.toAngle(300);
    int angle315 = MathUtil.toAngle(315);
    int angle330 = MathUtil.toAngle(330);
    int angle345 = MathUtil.toAngle(345);
    int angle360 = MathUtil.toAngle(360);
    int angle3 = MathUtil.toAngle(3);
    int angle9 = MathUtil.toAngle(9);
    int angle23 = MathUtil.toAngle(23);
}
