package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
	public void thePauseMenusMainMenuAsksNoStaysYesLeavesTheLevel()
	{
		Phone phone = new Phone();
		assertTrue("title", phone.until(3, 400));
		phone.frames(10);
		phone.key(53);
		assertTrue("main menu", phone.until(6, 20));
		phone.frames(20);
		for (int n = 0; n < 3; n++)
			phone.key(56);
		phone.key(53);
		assertTrue("level select", phone.until(7, 60));
		phone.frames(60);
		phone.key(53);
		assertTrue("loading level 1", phone.until(4, 60));
		for (int f = 0; f < 500 && !GameScene.loadingDone; f++)
			phone.frames(1);
		phone.frames(5);
		phone.key(53);
		assertTrue("level 1", phone.until(15, 30));
		phone.frames(10);
		phone.key(4);
		assertTrue("the back key opens the pause menu", phone.until(11, 30));

		mainMenuQuestion(phone);
		phone.key(56);
		phone.key(56);
		phone.key(53);
		phone.frames(20);
		assertFalse("no closes the question", GameScene.dialogActive);
		assertEquals("and stays in the pause menu", 11, GameScene.currentState);

		mainMenuQuestion(phone);
		phone.key(56);
		phone.key(53);
		assertTrue("yes leaves the level for the main menu", phone.until(6, 200));
	}

	/** Main menu, the pause menu's fifth entry, asks first. */
	private static void mainMenuQuestion(Phone phone)
	{
		phone.frames(20);
		for (int n = 0; n < 5; n++)
			phone.key(56);
		phone.key(53);
		phone.frames(10);
		assertTrue("Main menu asks", GameScene.dialogActive && GameScene.dialogId == 69);
	}
}
