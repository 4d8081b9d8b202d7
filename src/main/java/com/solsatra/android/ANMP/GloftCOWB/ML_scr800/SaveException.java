package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

/**
 * AppException subtype for save failures; the string constructor ignores its message.
 */
public class SaveException extends AppException {
	public SaveException()
	{
		
	}

    public SaveException(String s) {
	
    }   

}
