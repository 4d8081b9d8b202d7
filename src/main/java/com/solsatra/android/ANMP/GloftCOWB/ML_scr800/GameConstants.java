/*
 * Copies Constants.scale into an interface constant that implementing classes can read directly.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

interface GameConstants {
	static int scaleKey = Constants.scale;
}
