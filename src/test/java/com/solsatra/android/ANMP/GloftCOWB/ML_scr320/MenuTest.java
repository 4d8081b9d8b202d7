/*
 * Walks the main menu with the shared Phone harness: for each entry in the table, the menu must
 * open the expected screen, and the back key must return to the main menu (screen 6) within 120
 * frames. A final tap on the right soft key must raise the quit dialogue (text 18).
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest
{
	@Test
	public void theMainMenuOpensNewGameLevelSelectHelpAndMoreGamesAndTheBackKeyReturnsFromEach()
	{
		Phone phone = new Phone();
		phone.toMainMenu();
		// Each pair is a main-menu entry and the screen it must open: New game 1 opens difficulty
		// 10, 2 opens level select 7, Help 4 opens 13, and More games 5 opens 23.
		int[][] entries = {{1, 10}, {2, 7}, {4, 13}, {5, 23}};
		for (int[] entry : entries)
		{
			phone.choose(entry[0]);
			assertTrue("main menu entry " + entry[0] + " opens screen " + entry[1], phone.until(entry[1], 120));
			phone.frames(30);
			if (entry[1] == 10)
				assertEquals("the difficulty choice opens on the difficulty saved", GameScreen.lives, GameScreen.selectedIndex);
			phone.key(4);
			assertTrue("back from screen " + entry[1], phone.until(6, 120));
			phone.frames(30);
		}
		phone.touch(300, 228);
		phone.frames(10);
		assertTrue("a tap on the Exit soft key asks to quit", GameScreen.inGame && GameScreen.dialogTextId == 18);
	}
}
