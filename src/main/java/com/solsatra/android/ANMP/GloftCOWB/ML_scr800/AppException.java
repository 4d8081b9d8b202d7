package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

public class AppException extends Exception{
    public AppException(){
    }
    /**
     * The message is passed to Exception; getMessage returns it, or null for the no-argument constructor.
     */
    public AppException(final String s){
        super(s);
    }
}
