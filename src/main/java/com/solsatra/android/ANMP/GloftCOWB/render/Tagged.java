package com.solsatra.android.ANMP.GloftCOWB.render;

/**
 * Marker interface with no members.
 */
public interface Tagged {
}
