package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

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
		Phone phone = new Phone();
		phone.toMainMenu();
		phone.choose(0);
		for (int f = 0; f < 20 && GameScreen.currentScreen != 15; f++)
		{
			phone.frames(24);
			phone.key(53);
		}
		// the outlaw walks up while the opening lines wait and strikes until the player falls
		assertTrue("mission failed", phone.until(20, 400));
		assertTrue("the player was hit", GameScreen.gameCore.attrs[2] <= 0);
		phone.frames(40);
		int low = 0;
		for (int y = 190; y < 240; y++)
			for (int x = 64; x < 256; x++)
				if ((phone.frame.getPixel(x, y) & 0xc0c0c0) == 0xc0c0c0)
					low++;
		assertEquals("the hint line stands clear above the soft keys (between them only the bar)", 0, low);
		// the back key is the left soft key here (GameScreen: -6 in state 20), OK: the level again
		phone.key(4);
		assertTrue("try again", phone.until(15, 200));
		phone.frames(20);
		assertEquals("the player again at the start", 60, GameScreen.gameCore.posX >> 8);
		assertTrue("and beaten again", phone.until(20, 400));
		phone.frames(40);
		// the right soft key (Exit) leaves for the main menu
		phone.touch(290, 228);
		assertTrue("the main menu", phone.until(6, 200));
	}
}
