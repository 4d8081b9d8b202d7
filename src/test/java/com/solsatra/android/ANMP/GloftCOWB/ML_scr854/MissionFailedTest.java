package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MissionFailedTest
{
	@Test
	public void theOutlawBeatsAPlayerWhoDoesNotFightAndTheFailedScreenRetriesOrLeadsToTheMainMenu()
	{
		Phone phone = LevelTest.enter();
		// the outlaw walks up while the opening lines wait and strikes until the player falls
		assertTrue("mission failed", phone.until(20, 400));
		assertTrue("the player was hit", GameScreen.player.params[2] <= 0);
		phone.frames(40);
		// the back key is the left soft key here (GameScreen.onKeyPressed: -6 in state 20), OK: the level again
		phone.key(4);
		assertTrue("try again", phone.until(15, 200));
		assertEquals("the report counts the try (its last row, 50 less bonus each)", 1, GameScreen.counters2[4]);
		phone.frames(20);
		assertEquals("the player again at the start", 60, GameScreen.player.posX >> 8);
		assertTrue("and beaten again", phone.until(20, 400));
		phone.frames(40);
		// the right soft key (Exit) leaves for the main menu
		phone.touch(830, 460);
		assertTrue("the main menu", phone.until(6, 200));
	}
}
