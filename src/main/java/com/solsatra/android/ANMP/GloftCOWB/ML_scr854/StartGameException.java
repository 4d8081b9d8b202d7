/*
 * A checked exception with no message or cause: only its type informs.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

public class StartGameException extends Exception {

    public StartGameException()
    {
    }

}
