package com.solsatra.android.ANMP.GloftCOWB.menu;

/**
 * Marker exception with no message or fields.
 */
public class ErrorException extends Exception {
}
