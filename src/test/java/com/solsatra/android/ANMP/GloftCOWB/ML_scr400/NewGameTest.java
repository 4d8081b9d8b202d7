package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewGameTest
{
	@Test
	public void newGameOverASaveAsksThenStartsOverAtLevelOneAndSavesThatThenTheDifficultyLoadsIt() throws Exception
	{
		Phone.save(1, true, 2, 4);
		Phone phone = new Phone();
		phone.toMainMenu();
		// New game, the second entry, asks first; yes leads to the difficulty menu
		phone.key(56);
		phone.key(56);
		phone.key(53);
		phone.frames(10);
		phone.key(56);
		phone.key(53);
		assertTrue("difficulty", phone.until(10, 40));
		assertEquals(0, GameScreen.currentLevel);
		byte[] saved = Phone.saved();
		assertEquals("no game saved", 0, saved[3]);
		assertEquals("level 1", 0, GameScreen.readShort(saved, 6));
		assertEquals("one level unlocked", 1, GameScreen.readShort(saved, 8));
		// the chosen difficulty starts level 1 through the loading; the cursor starts on the saved difficulty, so
		// fire without a move keeps it, and saves it
		phone.frames(30);
		phone.key(53);
		assertEquals("the saved difficulty kept", 1, GameScreen.difficulty);
		assertEquals("and saved", 1, Phone.saved()[2]);
		assertTrue("loading", phone.until(4, 40));
		assertTrue("gameplay after the briefing", phone.keyUntil(53, 15, 60));
		assertEquals(0, GameScreen.currentLevel);
	}
}
