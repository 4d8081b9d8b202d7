package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

/**
 * A menu command shown in the options menu of a screen.
 */
public class Option {

    /**
     * The options-menu item id, given by GameConfig.onCreateOptionsMenu.
     */
    public int enabled = 0;

    private String label;

    private int kind;

    private int priority;

    public Option(String label, int kind, int priority) {
        this.label = label;
        this.kind = kind;
        this.priority = priority;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Equal only when kind and priority match and both labels are the same String instance; a null
     * label never matches.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Option) {
            Option option = (Option) obj;
            return option.kind == kind && option.priority == priority && option.label != null && option.label == label;
        }
        return false;
    }

}
