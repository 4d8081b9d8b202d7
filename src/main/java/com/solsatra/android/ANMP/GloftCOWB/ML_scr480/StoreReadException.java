package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

/**
 * Thrown by RecordStore.getNumRecords when the store's record count cannot be read; the string
 * constructor keeps its argument as the message.
 */
public class StoreReadException extends GameException {

    public StoreReadException() {}

    public StoreReadException( String parentRef ) {
        super(parentRef);
    }
}
