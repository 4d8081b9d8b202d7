/*
 * Sets the row gap equal to AngleConstants.ANGLE_30.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

interface RowSpacingConstants 
{
    int ROW_GAP = AngleConstants.ANGLE_30;
}
