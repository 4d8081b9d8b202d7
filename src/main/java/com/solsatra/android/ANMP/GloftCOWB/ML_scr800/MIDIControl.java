package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

/**
 * A player's MIDI service (MIDP MIDIControl): sends one short MIDI message. No player here
 * offers it; AssetLoader.getService gives null for it.
 */
public interface MIDIControl extends Service {

	public void shortMidiEvent(int type, int data1, int data2);
}
