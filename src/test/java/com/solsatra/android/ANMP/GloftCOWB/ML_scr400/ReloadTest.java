/*
 * Plays into level 1, fires a few rounds, then touches the on-screen Reload button and checks that
 * the frame drawn right after differs from the one before in few pixels, and that the magazine
 * reads 12 again once the reload has run.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReloadTest
{
	@Test
	public void theReloadButtonRefillsTheMagazineWhileTheStreetStaysDrawn()
	{
		Phone phone = new Phone();
		phone.toMainMenu();
		phone.key(56);
		phone.key(53);
		phone.until(4, 50);
		assertTrue("gameplay after the briefing", phone.keyUntil(53, 15, 60));
		// the fire keys that close the opening lines shoot too
		for (int n = 0; n < 4; n++)
			phone.key(53);
		phone.frames(10);
		assertTrue("rounds fired", GameScreen.player.currentCount() < 12);
		// The copy must be taken before the touch, because every call to frames redraws the same
		// bitmap in place.
		Bitmap before = phone.frame.copy(Bitmap.Config.ARGB_8888, false);
		phone.touch(300, 212);
		// Phone.touch holds for two frames and waits four more, so six frames in, the reload must
		// still be under way with params[11] above zero.
		assertTrue("the Reload button starts the reload", GameScreen.player.params[11] > 0);
		// the reload bar is clipped to the part reloaded (Effects.drawCharge): the frame is the street, not a fill
		int changed = 0;
		for (int y = 0; y < 240; y++)
			for (int x = 0; x < 400; x++)
				if (phone.frame.getPixel(x, y) != before.getPixel(x, y))
					changed++;
		// 400 * 240 / 5 is 19200 of the 96000 pixels, so a fill over the whole screen would fail
		// this.
		assertTrue("the street stays drawn during the reload: " + changed + " pixels changed", changed < 400 * 240 / 5);
		phone.frames(20);
		assertEquals("the magazine refilled", 12, GameScreen.player.currentCount());
	}
}
