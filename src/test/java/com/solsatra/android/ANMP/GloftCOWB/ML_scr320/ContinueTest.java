/*
 * Seeds a saved record, drives the menu by key codes through the Phone helper, and expects the
 * game to reach screen 15 with level index 1.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContinueTest
{
	@Test
	public void afterACompletedLevelContinueStandsFirstAndLoadsTheNextLevel()
	{
		// Ghost5 as the end of level 1 saves it (saveProfile(2)): level 2 next, 2 unlocked, a game to continue
		AppContext.setContext(RuntimeEnvironment.getApplication());
		MathUtil.saveRecord("Ghost5", new byte[] { 1, 1, 1, 1, 0, 1, 1, 0, 2, 0, 1 });

		Phone phone = new Phone();
		phone.toMainMenu();
		phone.key(56);
		// Masking with 0xfffffff clears the entry's top four bits before comparing to 65.
		assertEquals("the first entry is Continue", 65, GameScreen.menuEntries[GameScreen.selectedIndex] & 0xfffffff);
		phone.key(53);
		assertTrue("it loads", phone.until(4, 60));
		// Up to 20 rounds of 24 frames plus key 53 advance screens until screen 15; -1 marks never
		// reaching it.
		for (int f = 0; f < 20 && GameScreen.currentScreen != 15; f++)
		{
			phone.frames(24);
			phone.key(53);
		}
		assertEquals("level 2 is played", 1, GameScreen.currentScreen == 15 ? GameScreen.levelIndex : -1);
	}
}
