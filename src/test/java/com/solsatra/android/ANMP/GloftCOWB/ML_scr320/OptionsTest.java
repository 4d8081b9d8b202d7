/*
 * Opens the options from the fourth main-menu entry and checks four things. The row labels must
 * stay inside their buttons, and the first toggle must match its Ghost5 byte 1. The music toggle
 * must stop and restart channel 0. The About screen (16) must open from the sixth row, and the
 * back key must return through the options to the main menu.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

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
	public void theFirstOptionFlipsAndIsSavedInTheProfileTheMusicToggleStopsAndPlaysTheMusicAndAboutOpensFromTheOptions()
	{
		Phone phone = new Phone();
		phone.toMainMenu();
		phone.choose(3);
		assertTrue("the fourth entry opens the options", phone.until(8, 60));
		phone.frames(40);
		int beside = 0;
		// Scans rows 66..112 outside the buttons: x runs 0..54 and then jumps to 265, so columns
		// 55..264 are skipped. A pixel with every channel at 0xc0 or above counts as light text.
		for (int y = 66; y <= 112; y++)
			for (int x = 0; x < 320; x = x == 54 ? 265 : x + 1)
				if ((phone.frame.getPixel(x, y) & 0xc0c0c0) == 0xc0c0c0)
					beside++;
		assertEquals("the sound effects and vibration rows' labels stay on their buttons (x 60..259)", 0, beside);
		boolean before = GameScreen.soundOn;
		phone.key(56);
		phone.frames(10);
		phone.key(54);
		phone.frames(10);
		assertEquals("down focuses the first row, right flips it", !before, GameScreen.soundOn);
		assertEquals("and the profile holds it", GameScreen.soundOn ? 1 : 0, MathUtil.loadRecord("Ghost5")[1]);
		// the second row switches the music (ids 0..8, channel 0): off stops the menu's music, on plays it again
		phone.key(56);
		phone.key(54);
		assertFalse("the music off", GameScreen.musicOn);
		assertFalse("no music plays", GameScreen.isSoundPlaying(0));
		phone.key(54);
		phone.frames(10);
		assertTrue("the music on: the menu's music player plays", GameScreen.isSoundPlaying(0));
		phone.key(54);
		assertFalse("off again: it stops", GameScreen.isSoundPlaying(0));
		// Four more downs move from the music row, the second, to the sixth row.
		for (int i = 0; i < 4; i++)
			phone.key(56);
		phone.key(53);
		assertTrue("the sixth row opens About", phone.until(16, 60));
		phone.frames(30);
		phone.key(4);
		assertTrue("back returns to the options", phone.until(8, 60));
		phone.frames(30);
		phone.key(4);
		assertTrue("and from there to the main menu", phone.until(6, 60));
	}
}
