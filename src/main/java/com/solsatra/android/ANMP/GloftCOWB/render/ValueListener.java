package com.solsatra.android.ANMP.GloftCOWB.render;

public interface ValueListener
    extends BaseListener
{

    public abstract void onValueChanged(int i, int j, int k);
}
