/*
 * Seeds a Ghost5 profile with Normal difficulty and a game to continue. New game must first ask
 * before overwriting it (dialogue 21), and the difficulty screen must open on the saved choice.
 * Choosing Easy must write 0 to byte 2 and clear the continue flag at byte 3 before level 1 loads
 * and is played.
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
public class NewGameTest
{
	@Test
	public void newGameOverASaveAsksThenTheDifficultyWhichIsSavedAndLevelOneLoads()
	{
		// Ghost5 as saveProfile writes it after level 1: marker, options on, Normal, a game to continue, level 2 of 2
		AppContext.setContext(RuntimeEnvironment.getApplication());
		MathUtil.saveRecord("Ghost5", new byte[] { 1, 1, 1, 1, 0, 1, 1, 0, 2, 0, 1 });

		Phone phone = new Phone();
		phone.toMainMenu();
		phone.choose(1);
		phone.frames(20);
		assertTrue("New game, the second entry, asks first over the save", GameScreen.inGame && GameScreen.dialogTextId == 21);
		phone.key(53);
		assertTrue("yes: the difficulty choice", phone.until(10, 120));
		phone.frames(40);
		assertEquals("Normal, the difficulty saved", 1, GameScreen.lives);
		// The cursor starts on Normal (1); down then fire must land on Easy (0), which
		// GameScreen.lives then holds.
		phone.key(56);
		phone.key(53);
		assertEquals("down and fire choose Easy", 0, GameScreen.lives);
		assertEquals("and save it in the profile", 0, MathUtil.loadRecord("Ghost5")[2]);
		assertEquals("a fresh start: no game to continue", 0, MathUtil.loadRecord("Ghost5")[3]);
		assertTrue("level 1 loads", phone.until(4, 60));
		for (int f = 0; f < 20 && GameScreen.currentScreen != 15; f++)
		{
			phone.frames(24);
			phone.key(53);
		}
		assertEquals("and is played", 0, GameScreen.currentScreen == 15 ? GameScreen.levelIndex : -1);
	}
}
