package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

/**
 * FILL SPAN 
 * 
 */
public abstract interface SpanFiller extends Control
{
	/**
	 * Fills one span.
	 * 
	 * @param y
	 *            row position/line
	 * @param left
	 *            the start of the span
	 * @param right
	 *            the end of the span
	 */
	public abstract void fillSpan(int y, int left, int right);
}
