/*
 * Checked media error whose message is "MediaException", followed by a space and the given text
 * when one is passed.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

public class MediaException extends Exception
{

  public MediaException ()
  {
    super ("MediaException");
  }

  public MediaException (String msg)
  {
    super ("MediaException " + msg);
  }

}
