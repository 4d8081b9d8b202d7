package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

public class AppException extends Exception{
    public AppException(){
    }
    /**
     * The message is dropped; getMessage returns null for both constructors.
     */
    public AppException(final String s){

    }
}
