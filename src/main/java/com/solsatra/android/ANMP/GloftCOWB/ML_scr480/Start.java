/*
 * Sets up the 480 build when constructed: no screen scaling, profiling off, the "/scr480" resource
 * prefix, telephony on, and the build's identifiers.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

public class Start extends GameScreen
{

    public Start()
    {
        GameView.setScale(1.0F, 1.0F);
        GameActivity.profiling = false;
        ScreenLayout.resourcePrefix = "/scr480";
        useTelephony=true;
        defaultWidth=5000;
        defaultHeight=5000;
        carrier="ANMP";
        gameName="COWB";
        VERSION="112";
    }
}
