/*
 * Converts a fixed set of degree values, from 0 to 360 plus 23, into indices through
 * GameScreen.angleToIndex, then gives those indices a second set of names. Every alias is a plain
 * copy of one converted value, so all of them are computed once, when the interface is first
 * initialised.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

interface AngleConstants {
    int angle0 = GameScreen.angleToIndex(0);
    int angle15 = GameScreen.angleToIndex(15);
    int angle30 = GameScreen.angleToIndex(30);
    int angle45 = GameScreen.angleToIndex(45);
    int angle60 = GameScreen.angleToIndex(60);
    int angle75 = GameScreen.angleToIndex(75);
    int angle90 = GameScreen.angleToIndex(90);
    int angle105 = GameScreen.angleToIndex(105);
    int angle120 = GameScreen.angleToIndex(120);
    int angle135 = GameScreen.angleToIndex(135);
    int angle165 = GameScreen.angleToIndex(165);
    int angle180 = GameScreen.angleToIndex(180);
    int angle195 = GameScreen.angleToIndex(195);
    int angle225 = GameScreen.angleToIndex(225);
    int angle255 = GameScreen.angleToIndex(255);
    int angle270 = GameScreen.angleToIndex(270);
    int angle285 = GameScreen.angleToIndex(285);
    int angle315 = GameScreen.angleToIndex(315);
    int angle345 = GameScreen.angleToIndex(345);
    int angle360 = GameScreen.angleToIndex(360);
    int angle23 = GameScreen.angleToIndex(23);

    /**
     * Named angles of the game code, taken from the ones above.
     */
    int ANGLE_A = angle255;
    int ANGLE_B = angle285;
    int ANGLE_C = angle345;
    int ANGLE_D = angle360;
    int ANGLE_E = angle0;
    int ANGLE_F = angle15;
    int ANGLE_G = angle75;
    int ANGLE_H = angle105;
    int ANGLE_I = angle165;
    int ANGLE_J = angle195;
    /**
     * rightMin/rightMax and flipAngleMin/flipAngleMax are the same pair, the indices of 90 and
     * 270.
     */
    int rightMin = angle90;
    int rightMax = angle270;
    int leftMin = angle225;
    int leftMax = angle315;
    int flipAngleMin = angle90;
    int flipAngleMax = angle270;
    int frontMin = angle75;
    int frontMax = angle105;
    int angleOffset = angle23;
    int angleStep = angle45;
    int angleLeft = angle315;
    int angleRight = angle225;
    int angleWrap = angle360;
    /**
     * directionCount and spriteSetA hold the same value, the index of 180.
     */
    int directionCount = angle180;
    int spriteSetA = angle180;
    int spriteSetB = angle0;
    int startAngle = angle90;
    /**
     * width and height are angle indices too, of 105 and 75, so they equal frontMax and frontMin.
     */
    int width = angle105;
    int height = angle75;
    int interval = angle30;
}
