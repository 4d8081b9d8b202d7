/*
 * Marks a distinct GameException subtype; it adds no fields or behavior.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

public class AssetException extends GameException
{
	public AssetException() {
	}

	public AssetException(String msg) {
	}
}
