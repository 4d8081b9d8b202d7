/*
 * Contract a media player implements so callers can move it through its preparation states,
 * control playback position and looping, and release it.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

public interface MediaPlayerControl
{
  public int getState ();

  public void realize ();

  public void prefetch ();

  public void deallocate ();

  public long getMediaTime ();

  public void start ();

  public void stop ();

  public long seek (long where);

    public void close ();

  public void setLoopCount (int count);
}
