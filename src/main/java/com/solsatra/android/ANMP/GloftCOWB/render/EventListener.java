package com.solsatra.android.ANMP.GloftCOWB.render;

public interface EventListener
    extends BaseListener
{
}
