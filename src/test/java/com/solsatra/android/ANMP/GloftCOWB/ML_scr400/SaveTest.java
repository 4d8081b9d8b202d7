package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest
{
	@Test
	public void theLevelsASaveUnlockedAreTheOnesLevelSelectOffers() throws Exception
	{
		Phone.save(2, true, 2, 4);
		Phone phone = new Phone();
		phone.toMainMenu();
		// Level select, the third entry; right as far as it goes, then fire
		phone.key(56);
		phone.key(56);
		phone.key(56);
		phone.key(53);
		assertTrue("level select", phone.until(7, 40));
		phone.frames(20);
		for (int n = 0; n < 6; n++)
			phone.key(54);
		phone.key(53);
		assertTrue("loading", phone.until(4, 40));
		assertEquals("the fourth level, the last one unlocked", 3, GameScreen.currentLevel);
	}
}
