package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

/**
 * Empty exception; the string constructor ignores its argument.
 */
public class PlaceholderEntity extends GameException {

    public PlaceholderEntity() {}

    public PlaceholderEntity( String parentRef ) {
    }
}
