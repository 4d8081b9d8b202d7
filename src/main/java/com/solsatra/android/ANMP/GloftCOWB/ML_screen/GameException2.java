package com.solsatra.android.ANMP.GloftCOWB.ML_screen;

public class GameException2 extends Exception {

    public GameException2()
    {
    }

}
