/*
 * Fires three rounds during the opening lines, then presses key 42. The reload must start, seen as
 * the player stunned, and under a fifth of the frame may change while it runs. Twenty frames later
 * the magazine must hold 12 again.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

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
	public void theReloadKeyRefillsTheMagazineWhileTheStreetStaysDrawn()
	{
		Phone phone = new Phone();
		phone.toMainMenu();
		phone.choose(0);
		assertTrue("Play loads level 1", phone.until(4, 60));
		for (int f = 0; f < 20 && GameScreen.currentScreen != 15; f++)
		{
			phone.frames(24);
			phone.key(53);
		}
		// shots while the opening lines wait leave the magazine part empty
		for (int n = 0; n < 3; n++)
			phone.key(53);
		phone.frames(10);
		int ammo = GameScreen.gameCore.currentSlotAmmo();
		assertTrue("rounds fired", ammo < 12);
		// An immutable copy, since every frames() call redraws into the same bitmap.
		Bitmap before = phone.frame.copy(Bitmap.Config.ARGB_8888, false);
		phone.key(42);
		assertTrue("the reload key starts the reload", GameScreen.gameCore.isStunned());
		// the reload bar is clipped to the part reloaded (Actor.renderBars): the frame is the street, not a fill
		int changed = 0;
		for (int y = 0; y < 240; y++)
			for (int x = 0; x < 320; x++)
				if (phone.frame.getPixel(x, y) != before.getPixel(x, y))
					changed++;
		// 320 * 240 / 5 is 15360 of the 76800 pixels.
		assertTrue("the street stays drawn during the reload: " + changed + " pixels changed", changed < 320 * 240 / 5);
		phone.frames(20);
		assertEquals("the magazine refilled", 12, GameScreen.gameCore.currentSlotAmmo());
	}
}
