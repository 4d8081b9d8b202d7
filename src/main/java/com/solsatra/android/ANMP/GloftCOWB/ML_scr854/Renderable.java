/*
 * A subtype of Control that declares no members of its own.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

public abstract interface Renderable extends Control
{
}
