package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

/**
 * Gives access to optional services by name.
 */
public interface ServiceProvider {
	/**
	 * to get an additional services for the player,
	 * such as volume control etc.
	 *
	 * if not found or not supported returns null
	 */
	public Service getService(String service);
}
