/*
 * Checked exception type with only a no-argument constructor and no message.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

public class ActionException extends Exception
{

    public ActionException()
    {
    }
}
