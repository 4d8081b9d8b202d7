/*
 * Opens More games, the sixth main-menu entry, and compares one pixel of the drawn frame to check
 * that left turns the promo page and that right, pressed straight after, turns it back.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreGamesTest
{
	@Test
	public void moreGamesTurnsItsPagesAndRightAtOnceAfterLeftTurnsBack()
	{
		Phone phone = new Phone();
		assertTrue(phone.until(3, 400));
		phone.frames(20);
		phone.key(53);
		assertTrue(phone.until(6, 20));
		phone.frames(40);
		// the sixth entry, More games
		for (int i = 0; i < 6; i++)
			phone.key(56);
		phone.key(53);
		// PromoScreen state 1 means its pages are loaded; single frames, up to 200, give the
		// loader time.
		for (int f = 0; f < 200 && PromoScreen.getState() != 1; f++)
			phone.frames(1);
		assertEquals("its pages are loaded", 1, PromoScreen.getState());
		phone.frames(10);
		// (400, 160) lies in the first page's picture and on the second page's plain background
		int first = phone.frame.getPixel(400, 160);
		// tap holds the key for only one frame, so left and then right follow each other closely.
		phone.tap(52);
		assertNotEquals("left turns the page", first, phone.frame.getPixel(400, 160));
		phone.tap(54);
		phone.frames(10);
		assertEquals("right at once turns it back", first, phone.frame.getPixel(400, 160));
	}
}
