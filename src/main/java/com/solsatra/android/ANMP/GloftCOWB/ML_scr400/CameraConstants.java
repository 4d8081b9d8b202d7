package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

interface CameraConstants {
    /**
     * Camera limits are in 8.8 fixed point, except maxXInset, which is in plain pixels.
     */
    int minX = (ScreenConstants.halfWidth * -1) << 8;
    int minY = (Constants.screenHeight * -1) << 8;
    int maxX = Constants.screenWidth << 8;
    int maxXInset = Constants.screenWidth - 30;
    int SCREEN_WIDTH = Constants.screenWidth;
    /**
     * Start height of the intro path, one screen above, in 8.8 fixed point.
     */
    int START_Y = -(Constants.screenHeight << 8);
}
