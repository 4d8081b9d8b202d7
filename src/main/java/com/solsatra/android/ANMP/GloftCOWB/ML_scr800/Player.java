package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

/**
 * A sound player in the MIDP manner. getState gives 0 (closed or not prepared), 300 (prefetched)
 * or 400 (started).
 */
public interface Player {

	public int getState();

	public void realize();

	public void prefetch();

	public void deallocate();

	public long getDuration();

	public void start();

	public void stop();

	public long seek(long time);

	public void close();

	public void setLoopCount(int count);
}
