package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

import java.io.IOException;

/*
 * This exception can be thrown when launching a web browser fails
 */
public class BrowserLaunchException extends IOException
{
	/**
	 * Subclass of IOException, so any IOException handler also catches it.
	 */
	public BrowserLaunchException() {
	}

	public BrowserLaunchException(String msg) {
	}
}
