package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

/**
 * Sector angles of the actor code, in the fixed-point degrees of Tuning.
 */
interface Constants
{
    /**
     * The eight direction sectors of Actor.measureDistance, bounded in this order; the sector
     * after sectorStart2 wraps from angleMax to angleMin.
     */
    int sectorStart0 = Tuning.offset255;
    int sectorStart1 = Tuning.offset285;
    int sectorStart2 = Tuning.offset345;
    int angleMax = Tuning.offset360;
    int angleMin = Tuning.offset0;
    int sectorStart3 = Tuning.offset15;
    int sectorStart4 = Tuning.offset75;
    int sectorStart5 = Tuning.offset105;
    int sectorStart6 = Tuning.offset165;
    int sectorStart7 = Tuning.offset195;
    /**
     * measureDistance turns the actor to face left while the angle lies in 90 to 270 degrees.
     */
    int flipAngleStart = Tuning.offset90;
    int flipAngleEnd = Tuning.offset270;
    /**
     * The front arc, 75 to 105 degrees, in which kind 31 notices the player in state 22.
     */
    int arcStart = Tuning.offset75;
    int arcEnd = Tuning.offset105;
    /**
     * The player's facing angles: the rest heading of an orbit (90 degrees, straight down), and
     * the headings of facing left (180) and right (0).
     */
    int restAngle = Tuning.offset90;
    int leftAngle = Tuning.offset180;
    int rightAngle = Tuning.offset0;
}
