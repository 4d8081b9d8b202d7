/*
 * Holds the fixed-point forms of 0 to 360 in steps of 15, plus 3, 9 and 23, each converted once
 * through MathUtil.toFixed.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

interface Tuning
{
    /**
     * As interface fields these are implicitly public static final, so classes implementing Tuning
     * read them unqualified.
     */
    int offset0 = MathUtil.toFixed(0);
    int offset15 = MathUtil.toFixed(15);
    int offset30 = MathUtil.toFixed(30);
    int offset45 = MathUtil.toFixed(45);
    int offset60 = MathUtil.toFixed(60);
    int offset75 = MathUtil.toFixed(75);
    int offset90 = MathUtil.toFixed(90);
    int offset105 = MathUtil.toFixed(105);
    int offset120 = MathUtil.toFixed(120);
    int offset135 = MathUtil.toFixed(135);
    int offset150 = MathUtil.toFixed(150);
    int offset165 = MathUtil.toFixed(165);
    int offset180 = MathUtil.toFixed(180);
    int offset195 = MathUtil.toFixed(195);
    int offset210 = MathUtil.toFixed(210);
    int offset225 = MathUtil.toFixed(225);
    int offset240 = MathUtil.toFixed(240);
    int offset255 = MathUtil.toFixed(255);
    int offset270 = MathUtil.toFixed(270);
    int offset285 = MathUtil.toFixed(285);
    int offset300 = MathUtil.toFixed(300);
    int offset315 = MathUtil.toFixed(315);
    int offset330 = MathUtil.toFixed(330);
    int offset345 = MathUtil.toFixed(345);
    int offset360 = MathUtil.toFixed(360);

    /**
     * These three fall outside the step-of-15 series above but go through the same conversion.
     */
    int offset3 = MathUtil.toFixed(3);
    int offset9 = MathUtil.toFixed(9);
    int offset23 = MathUtil.toFixed(23);
}
