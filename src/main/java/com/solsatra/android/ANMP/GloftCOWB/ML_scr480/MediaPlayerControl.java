/*
 * Declares the calls a media player control offers: lifecycle steps from realize to close, seeking
 * by media time, reading the duration and state, and setting a loop count.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

public interface MediaPlayerControl
{

    public abstract void close();

    public abstract void prefetch();

    public abstract void start();

    public abstract void stop();

    public abstract void deallocate();

    public abstract void realize();

    public abstract long setMediaTime(long l);

    public abstract long getDuration();

    public abstract int getState();

    public abstract void setLoopCount(int i);
}
