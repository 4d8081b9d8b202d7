package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

public class GameException2 extends Exception {

    public GameException2()
    {
    }

}
