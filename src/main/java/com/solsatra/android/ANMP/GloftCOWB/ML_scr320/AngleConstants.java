/*
 * Interface constants holding whole-degree angles converted once through MathUtil.toAngle, so code
 * that implements or names the interface can use them without converting each time. The DEG_ names
 * and the grab bounds reuse those values.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

interface AngleConstants 
{
    /**
     * Because each value comes from a method call, none is a compile-time constant; each is
     * computed when the interface is initialized and read from it, not copied into using classes.
     */
    int ANGLE_0 = MathUtil.toAngle(0);
    int ANGLE_15 = MathUtil.toAngle(15);
    int ANGLE_30 = MathUtil.toAngle(30);
    int ANGLE_45 = MathUtil.toAngle(45);
    int ANGLE_60 = MathUtil.toAngle(60);
    int ANGLE_75 = MathUtil.toAngle(75);
    int ANGLE_90 = MathUtil.toAngle(90);
    int ANGLE_105 = MathUtil.toAngle(105);
    int ANGLE_120 = MathUtil.toAngle(120);
    int ANGLE_135 = MathUtil.toAngle(135);
    int ANGLE_165 = MathUtil.toAngle(165);
    int ANGLE_180 = MathUtil.toAngle(180);
    int ANGLE_195 = MathUtil.toAngle(195);
    int ANGLE_225 = MathUtil.toAngle(225);
    int ANGLE_255 = MathUtil.toAngle(255);
    int ANGLE_270 = MathUtil.toAngle(270);
    int ANGLE_285 = MathUtil.toAngle(285);
    int ANGLE_315 = MathUtil.toAngle(315);
    int ANGLE_345 = MathUtil.toAngle(345);
    int ANGLE_360 = MathUtil.toAngle(360);
    int ANGLE_23 = MathUtil.toAngle(23);
    int ANGLE_150 = MathUtil.toAngle(150);
    int ANGLE_210 = MathUtil.toAngle(210);
    int ANGLE_240 = MathUtil.toAngle(240);
    int ANGLE_300 = MathUtil.toAngle(300);
    int ANGLE_330 = MathUtil.toAngle(330);
    /**
     * The DEG_ names alias ANGLE_ values of the same degrees and always hold the same numbers.
     */
    int DEG_0 = ANGLE_0;
    int DEG_45 = ANGLE_45;
    int DEG_135 = ANGLE_135;
    int DEG_225 = ANGLE_225;
    int DEG_315 = ANGLE_315;
    int DEG_360 = ANGLE_360;
    // The grab arc, 75 to 105 degrees.
    int GRAB_ANGLE_MIN = ANGLE_75;
    int GRAB_ANGLE_MAX = ANGLE_105;
}
