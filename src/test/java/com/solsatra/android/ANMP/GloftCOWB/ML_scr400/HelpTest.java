/*
 * Five downs then fire open Help (screen 13) from this build's main menu, and the back key must
 * bring back the main menu (screen 6) within 20 frames.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpTest
{
	@Test
	public void helpBackReturnsToTheMenuItCameFrom()
	{
		Phone phone = new Phone();
		phone.toMainMenu();
		// Help, the fifth entry
		for (int n = 0; n < 5; n++)
			phone.key(56);
		phone.key(53);
		assertTrue("help", phone.until(13, 40));
		phone.frames(20);
		phone.key(4);
		assertTrue("back to the main menu", phone.until(6, 20));
	}
}
