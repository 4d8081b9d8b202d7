package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

/**
 * Angle windows and facing angles the actor code tests, in the fixed-point degrees of Tuning.
 */
interface Angles
{
    /**
     * A projectile's effect sprite is drawn mirrored while its heading lies strictly between 90
     * and 270 degrees, that is while it travels left.
     */
    int flipStart = Tuning.offset90;
    int flipEnd = Tuning.offset270;
    /**
     * Headings strictly between 225 and 315 degrees shorten a projectile's trail by 2 each frame.
     */
    int trailStart = Tuning.offset225;
    int trailEnd = Tuning.offset315;
    /**
     * The heading of a shot fired the way the actor faces: 180 degrees when flipped (left), 0
     * otherwise (right).
     */
    int flippedAngle = Tuning.offset180;
    int normalAngle = Tuning.offset0;
}
