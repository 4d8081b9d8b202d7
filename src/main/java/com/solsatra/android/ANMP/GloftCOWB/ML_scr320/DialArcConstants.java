/*
 * Holds the dial's start and end angles, aliased as upperAngle and lowerAngle, and the two arc
 * values that UiConfig's stops span.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

interface DialArcConstants 
{
    int DIAL_START = AngleConstants.ANGLE_105;
    int DIAL_END = AngleConstants.ANGLE_75;
    int upperAngle = DIAL_START;
    int lowerAngle = DIAL_END;
    int ARC_RIGHT = MathUtil.trigValue(MathUtil.toAngle(50));
    int ARC_LEFT = MathUtil.trigValue(MathUtil.toAngle(25));
}
