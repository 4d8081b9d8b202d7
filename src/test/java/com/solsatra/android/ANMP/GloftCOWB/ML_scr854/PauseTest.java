/*
 * In level 1 the pause button at (818, 20) opens the in-game menu, state 11; Resume returns to
 * play, state 15, and Main menu first asks a question before leaving for the main menu.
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
public class PauseTest
{
	@Test
	public void thePauseButtonPausesResumeResumesAndMainMenuAsksThenLeaves()
	{
		Phone phone = LevelTest.play();
		phone.touch(818, 20);
		assertTrue("the pause button opens the in-game menu", phone.until(11, 40));
		phone.frames(20);
		// One down, then fire, picks Resume.
		phone.key(56);
		phone.key(53);
		assertTrue("Resume", phone.until(15, 40));
		phone.frames(10);
		phone.touch(818, 20);
		assertTrue(phone.until(11, 40));
		phone.frames(20);
		// Five downs reach Main menu; while a question is open, menuActive is true and levelIndex
		// holds its text id, 69 being the leave-the-level question.
		for (int i = 0; i < 5; i++)
			phone.key(56);
		phone.key(53);
		phone.frames(20);
		assertTrue("Main menu asks first", GameScreen.menuActive && GameScreen.levelIndex == 69);
		phone.key(53);
		assertTrue("yes: the main menu", phone.until(6, 80));
		assertEquals(false, GameScreen.menuActive);
	}
}
