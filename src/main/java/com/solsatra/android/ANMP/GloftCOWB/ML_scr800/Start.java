/*
 * Subclass of GameEngineActivity whose constructor sets startup values: scale 1:1, profiling off,
 * resource prefix /scr800, a 480 by 800 size, and platform and version strings.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

public class Start extends GameEngineActivity {


    public Start(){
        	GameCanvas.setScale(1, 1);
        GameActivity.profiling = false;
        GameContext.resourcePrefix = "/scr800";
        usesPhone = true;
        width = 480;
        height = 800;
        platformName = "ANMP";
        platformId = "COWB";
        VERSION = "112";
    }



}
