package com.solsatra.android.ANMP.GloftCOWB.render;

/**
 * Marker type for objects returned by openResource.
 */
public interface BaseListener
{

}
