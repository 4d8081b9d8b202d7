package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

/**
 * unit is a fixed 16, set through a method rather than the screen size; ten units are the
 * player's tracking range, 160 pixels.
 */
interface ScreenConstants {
    int unit = initUnit();
    int halfWidth = Constants.screenWidth >> 1;
    int halfHeight = Constants.screenHeight >> 1;
    int halfY = Constants.screenHeight >> 1;
    int doubleUnit = Constants.unit << 1;
    int sixUnits = Constants.unit * 6;

    static int initUnit() {
        return 16;
    }

    int VIEW_WIDTH = Constants.screenWidth;
    int VIEW_HEIGHT = Constants.screenHeight;
    int centerX = halfWidth;
    int centerY = halfHeight;
    int CENTER_X = halfWidth;
    int screenCenterX = halfWidth;
    int screenCenterY = halfHeight;
    int textLeft = halfWidth;
    int middleY = halfHeight;
    int edgeMarkerY = halfHeight;
    int hitHalfHeight = halfHeight;
    int unitSize = 20;
    int baseUnit = Constants.unit;
    int fullSize = Constants.screenHeight;
    int limit = 1;
    /**
     * The loading bar is the screen width less half a box.
     */
    int boxWidth = Constants.screenWidth / 2;
    int baseSize = 320;
    int stepX = 10;
    int stepY = 10;
    int marginPctX = 80;
    int marginPctY = 60;
}
