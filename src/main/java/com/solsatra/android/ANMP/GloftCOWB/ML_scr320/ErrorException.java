/*
 * Checked exception that declares no fields or constructors of its own.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

public class ErrorException extends Exception {
}
