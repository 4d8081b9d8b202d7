package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

/**
 * A menu command: a label with a code and a priority. refCount holds the id of the options menu
 * item built for it, so a selected item can be matched back to its label.
 */
public class PriorityLabel {
	public int refCount = 0;
	private String label = null;
	private int code = -1;
	private int priority = 0;

	public PriorityLabel(String label, int code, int priority) {
		this.label = label;
		this.code = code;
		this.priority = priority;
	}

	public String getLabel() {
		return this.label;
	}
}
