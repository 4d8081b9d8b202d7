package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

/**
 * Empty canvas subclass; the string constructor ignores its argument.
 */
public class PlaceholderEntityAlt extends BaseCanvas {

    public PlaceholderEntityAlt() {}

    public PlaceholderEntityAlt( String parentRef ) {
    }
}
