package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

/**
 * A control that sends short MIDI events to a player.
 */
public interface MidiChannelControl extends Control {
	/**
	 * Sends one short MIDI event.
	 *
	 * @param status the status byte, command and channel
	 * @param data1 the first data byte
	 * @param data2 the second data byte
	 */
	void shortMidiEvent(int status, int data1, int data2);
}
