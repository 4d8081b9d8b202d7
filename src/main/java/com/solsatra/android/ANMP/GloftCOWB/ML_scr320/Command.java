package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

/**
 * A menu item shown on a screen.
 */
public class Command {

    public int flags = 0;

    /**
     * The text to be displayed for this menu item.
     */
    private String label;

    /**
     * The command kind.
     */
    private int kind;

    private int priority;

    /**
     * Creates a new menu item.
     *
     * @param label    The text to be displayed for this menu item
     * @param kind     The command kind
     * @param priority The priority of the item
     */
    public Command(String label, int kind, int priority) {
        this.label = label;
        this.kind = kind;
        this.priority = priority;
    }

    /**
     * Get the label on the displayed menu item.
     *
     * @return The string label displayed by the menuItem.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Equal only when kind and priority match and both labels are the same String instance; a null
     * label never matches.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof Command) {
            Command menuItem = (Command) obj;

            if (menuItem.kind == kind) {
                if (menuItem.priority == priority) {
                    if (menuItem.label != null) {
                        if (menuItem.label == label) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

}
