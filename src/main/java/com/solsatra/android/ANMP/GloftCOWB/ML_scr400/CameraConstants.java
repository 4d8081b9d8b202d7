package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

interface CameraConstants {
    /**
     * Camera limits are in 8.8 fixed point, except maxXInset, which is in plain pixels.
     */
    int minX = (ScreenConstants.halfWidth * -1) << 8;
    int minY = (Dimensions.screenHeight * -1) << 8;
    int maxX = Dimensions.screenWidth << 8;
    int maxXInset = Dimensions.screenWidth - 30;
}
