/*
 * Menu option value holding a label, group and priority, where equality ignores menuId.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

public class OptionItem
{

    public OptionItem(String s, int i, int j)
    {
        menuId = 0;
        label = s;
        groupId = i;
        priority = j;
    }

    /**
     * Equal only when group, priority and label match, and a null label on the other item makes it
     * unequal. So ("Play", 1, 2) equals another ("Play", 1, 2) whatever their menuId.
     */
    @Override
    public boolean equals(Object obj)
    {
        if(obj != null && (obj instanceof OptionItem))
        {
            OptionItem optionitem = (OptionItem)obj;
            if(optionitem.groupId == groupId && optionitem.priority == priority && optionitem.label != null && optionitem.label.equals(label))
                return true;
        }
        return false;
    }

    public String getLabel()
    {
        return label;
    }

    private int groupId;
    private String label;
    public int menuId;
    private int priority;
}
