/*
 * Marks a distinct GameException subtype; it adds no fields or behavior.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

public class ConfigException extends GameException
{
	public ConfigException() {
	}

	public ConfigException(String msg) {
	}

}
