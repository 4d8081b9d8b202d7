/*
 * Marker interface that adds no members to BaseListener.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

public interface EventListener
    extends BaseListener
{
}
