package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest
{
	@Test
	public void playLoadsLevelOneWhereThePlayerMovesAndThePauseButtonPauses()
	{
		Phone phone = new Phone();
		phone.toMainMenu();
		phone.key(56);
		phone.key(53);
		assertTrue("loading the level", phone.until(4, 50));
		assertTrue("gameplay after the briefing", phone.keyUntil(53, 15, 60));
		phone.key(53);
		phone.key(53);
		int x = GameScreen.animationSet.posX;
		phone.key(54);
		phone.frames(10);
		assertTrue("the player moved right", GameScreen.animationSet.posX > x);
		phone.touch(390, 8);
		assertEquals("the pause button", 11, GameScreen.stage);
		phone.frames(20);
		phone.key(56);
		phone.key(53);
		assertTrue("resume", phone.until(15, 20));
	}
}
