package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

/**
 * Attaches a label to a scene.
 */
public interface SurfaceAttacher {
	/**
	 * Attaches a label to a destination scene.
	 *
	 * @param taggedLabel the label to attach
	 * @param scene the destination scene
	 */
	void attachRenderer(TaggedLabel taggedLabel, Scene scene);
}
