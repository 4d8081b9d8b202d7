/*
 * Holds a label string, an integer code and a priority, all fixed at construction, plus a public
 * mutable usageCount that equality ignores.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

/**
 * A label with a code and a priority, plus a simple "usage count".
 */
public class TaggedLabel
{
	public int usageCount = 0;
	private String label = null;
	private int code = -1;
	private int priority = 0;
	
	public TaggedLabel(String label,int code , int priority)
	{
		this.label = label;
		this.code = code;
		this.priority = priority;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if( obj == null || !(obj instanceof TaggedLabel) )
		{
			return false;
		}
		TaggedLabel other = (TaggedLabel)obj;
		if( other.code != this.code || other.priority != this.priority )
		{
			return false;
		}
		// If the other label is null the two are unequal, even when this label is null too.
		if( other.label == null || !other.label.equals(this.label) )
		{
			return false;
		}
		return true;
	}
	
	public String getLabel()
	{
		return this.label;
	}
	

}
