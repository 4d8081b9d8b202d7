package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

/**
 * Empty exception (RecordStore.getNumRecords throws the Alt one); the string constructor
 * ignores its argument.
 */
public class PlaceholderEntityAlt extends GameException {

    public PlaceholderEntityAlt() {}

    public PlaceholderEntityAlt( String parentRef ) {
    }
}
