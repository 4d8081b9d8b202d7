package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FightTest
{
	static Actor outlaw()
	{
		for (int i = 0; i < GameScreen.entityCount; i++)
			if (GameScreen.actors[i] != null && GameScreen.actors[i].kind == 30)
				return GameScreen.actors[i];
		return null;
	}

	@Test
	public void theOutlawWalksUpToThePlayerAndShotsFellIt()
	{
		Phone phone = LevelTest.play();
		Actor outlaw = outlaw();
		assertNotNull(outlaw);
		assertTrue("the outlaw has walked up to the player", outlaw.posX >> 8 < 250 && outlaw.posX > GameScreen.player.posX);
		int health = outlaw.params[1];
		phone.key(53);
		phone.frames(10);
		assertTrue("a shot lowers its health", outlaw.params[1] < health);
		for (int f = 0; f < 10 && outlaw.params[1] > 0; f++)
		{
			phone.key(53);
			phone.frames(10);
		}
		assertEquals("felled", 20, outlaw.state);
		phone.frames(40);
		assertEquals("and gone", null, outlaw());
	}
}
