package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

/**
 * Empty canvas subclass; the string constructor ignores its argument.
 */
public class PlaceholderEntity extends BaseCanvas {

    public PlaceholderEntity() {}

    public PlaceholderEntity( String parentRef ) {
    }
}
