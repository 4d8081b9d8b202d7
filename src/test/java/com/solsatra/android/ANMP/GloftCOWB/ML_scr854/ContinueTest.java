/*
 * Plays level 1 to its report through MissionTest.report, goes Back to the main menu and checks
 * that its first entry is now Continue and that choosing it loads the next level and starts it.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContinueTest
{
	@Test
	public void afterACompletedLevelBackLeadsToTheMainMenuWhoseContinueLoadsTheNextLevel()
	{
		Phone phone = MissionTest.report();
		// Byte 3 of the Ghost5 profile already holds 1 on the report, before the main menu is
		// opened.
		assertEquals("a game to continue is saved", 1, MathUtil.loadBytes("Ghost5")[3]);
		phone.frames(40);
		// the report's Back, the right soft key
		phone.touch(818, 460);
		assertTrue("Back leads to the main menu", phone.until(6, 80));
		phone.frames(40);
		phone.key(56);
		// The top four bits of a menu entry are masked off so it compares as a plain text id; 65
		// is the Continue label in the generated text pack.
		assertEquals("its first entry is Continue", 65, GameScreen.menuEntries[GameScreen.itemIndex] & 0xFFFFFFF);
		phone.key(53);
		assertTrue("Continue loads", phone.until(4, 40));
		// Each round draws 24 frames and then presses fire, so the loader and the briefing, which
		// waits for a key, are both passed within 20 rounds.
		for (int f = 0; f < 20 && GameScreen.currentState != 15; f++)
		{
			phone.frames(24);
			phone.key(53);
		}
		assertEquals("the next level", 15, GameScreen.currentState);
		assertEquals(1, GameScreen.currentLevel);
	}
}
