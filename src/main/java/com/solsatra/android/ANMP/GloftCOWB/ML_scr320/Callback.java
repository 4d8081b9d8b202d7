/*
 * Empty interface with no members, usable only as a type.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

public interface Callback 
{
}
