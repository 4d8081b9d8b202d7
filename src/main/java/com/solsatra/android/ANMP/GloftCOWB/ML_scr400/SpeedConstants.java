/*
 * Speed and range constants: speedBase is ScreenConstants.unit, a fixed 16, so speedFast is 160.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

interface SpeedConstants {
    int speedBase = ScreenConstants.unit;
    int speedFast = ScreenConstants.unit * 10;
    int speedSlow = Constants.screenHeight / 3;
    int arcDuration = 16;
    int retryCount = 160;
    int hitRadius = 80;
}
