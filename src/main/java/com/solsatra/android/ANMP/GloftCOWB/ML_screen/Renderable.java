package com.solsatra.android.ANMP.GloftCOWB.ML_screen;

public abstract interface Renderable extends Control
{
}
