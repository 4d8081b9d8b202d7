/*
 * Plays into level 1 from the main menu, starts effect 0 by hand, and checks it reaches 100 and
 * then clears its flag.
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
public class FadeTest
{
	@Test
	public void aFadeInTheLevelRisesToItsLevelThenFallsBackAndEnds()
	{
		Phone phone = new Phone();
		phone.toMainMenu();
		phone.choose(0);
		for (int f = 0; f < 20 && GameScreen.currentScreen != 15; f++)
		{
			phone.frames(24);
			phone.key(53);
		}
		assertTrue("level 1", GameScreen.currentScreen == 15);
		phone.frames(10);
		// what a script's command 9 calls: the fade (effect 0) from 0 up to 100 for 20 frames
		GameScreen.drawFrame(20);
		phone.frames(10);
		// The effect's value is kept shifted by 10 bits, so 100 is compared as 100 << 10, which is
		// 102400.
		assertEquals("the frames raise it to 100", 100 << 10, MathUtil.getEffect(0, 2));
		phone.frames(30);
		assertFalse("then it falls back to 0 and ends", MathUtil.isFlagSet(0));
	}
}
