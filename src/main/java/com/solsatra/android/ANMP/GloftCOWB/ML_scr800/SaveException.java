package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

/**
 * AppException subtype for save failures; the string constructor keeps its message.
 */
public class SaveException extends AppException {
	public SaveException()
	{
		
	}

    public SaveException(String s) {
	super(s);
    }   

}
