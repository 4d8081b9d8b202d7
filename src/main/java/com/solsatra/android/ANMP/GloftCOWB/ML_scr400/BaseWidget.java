/*
 * Checked exception thrown by record store operations; the string constructor keeps no message.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

public class BaseWidget extends Exception {

	public BaseWidget() {
	}

	public BaseWidget(String str) {
	}
}
