package com.solsatra.android.ANMP.GloftCOWB.render;

public interface AssetProvider
{

    BaseListener openResource(String name);
}
