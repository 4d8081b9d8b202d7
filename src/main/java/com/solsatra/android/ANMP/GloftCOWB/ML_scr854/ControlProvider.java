package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

/**
 * An object that can hand out controls by name.
 */
public interface ControlProvider {
    
    /**
     * Gets the control with the given name.
     *
     * @param controlType the name of the requested control.
     * @return the requested control or {@literal null} if not supported.
     */
    Control getControl(String controlType);
}
