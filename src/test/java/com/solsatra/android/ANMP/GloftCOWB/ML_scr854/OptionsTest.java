/*
 * Opens Options from the main menu and checks two rows: the first flips GameScreen.soundEnabled
 * and stores it as byte 1 of the Ghost5 profile, the second switches the music, which SoundPlayer
 * channel 0 follows; back then returns to the main menu.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionsTest
{
	@Test
	public void theFirstOptionFlipsAndIsSavedInTheProfileAndTheMusicToggleStopsAndPlaysTheMusic()
	{
		Phone phone = new Phone();
		assertTrue(phone.until(3, 400));
		phone.frames(20);
		phone.key(53);
		assertTrue(phone.until(6, 20));
		phone.frames(40);
		// Each down is followed by 20 more frames so the menu settles before the next press.
		for (int i = 0; i < 4; i++)
		{
			phone.key(56);
			phone.frames(20);
		}
		phone.key(53);
		assertTrue("the fourth entry opens the options", phone.until(8, 60));
		phone.frames(40);
		// The starting value is read rather than assumed, so the test holds whichever way the
		// profile left it.
		boolean before = GameScreen.soundEnabled;
		phone.key(56);
		phone.frames(10);
		phone.key(54);
		phone.frames(10);
		assertEquals("down focuses the first row, right flips it", !before, GameScreen.soundEnabled);
		// Byte 1 of Ghost5 mirrors the flag: 1 for on, 0 for off.
		assertEquals("and the profile holds it", GameScreen.soundEnabled ? 1 : 0, MathUtil.loadBytes("Ghost5")[1]);
		// the second row switches the music (ids 0..8, channel 0): off stops the menu's music, on plays it again
		phone.key(56);
		phone.key(54);
		assertFalse("the music off", GameScreen.musicEnabled);
		// Stopping shows at once, right after the key; starting needs the wait below.
		assertFalse("no music plays", SoundPlayer.isSoundPlaying(0));
		phone.key(54);
		// the sound thread starts the player on its own clock (it sleeps 1/16 s between its rounds)
		for (int i = 0; i < 100 && !SoundPlayer.isSoundPlaying(0); i++)
			phone.frames(1);
		assertTrue("the music on: the menu's music player plays", SoundPlayer.isSoundPlaying(0));
		// Off again stops channel 0 at once, with no wait.
		phone.key(54);
		assertFalse("off again: it stops", SoundPlayer.isSoundPlaying(0));
		phone.key(4);
		assertTrue("back returns to the main menu", phone.until(6, 60));
	}
}
