/*
 * Empty marker type that resource objects, such as volume controls, implement.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

public interface BaseListener
{

}
