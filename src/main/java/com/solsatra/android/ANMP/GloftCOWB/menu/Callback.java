package com.solsatra.android.ANMP.GloftCOWB.menu;

/**
 * Marker type with no members.
 */
public interface Callback 
{
}
