package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

/**
 * Empty exception (RecordStore.getNumRecords throws the Alt one); the string constructor
 * keeps its argument as the message.
 */
public class PlaceholderEntityAlt extends GameException {

    public PlaceholderEntityAlt() {}

    public PlaceholderEntityAlt( String parentRef ) {
        super(parentRef);
    }
}
