package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest
{
	@Test
	public void launcherStartsTheLogoLoadingTitleAndMainMenu()
	{
		Phone phone = new Phone();
		assertTrue("logo", phone.until(2, 50));
		assertTrue("loading", phone.until(4, 200));
		assertTrue("title", phone.until(3, 300));
		phone.frames(5);
		int title = phone.frame.getPixel(200, 120);
		assertNotEquals("the title draws over the black of the logo", 0xFF000000, title);
		// the labels, read from the language pack at the start (entry 0: count, end offsets, UTF-8)
		assertEquals("Quit the game?", GameScreen.getText(18));
		assertEquals("Continue", GameScreen.getText(65));
		phone.key(53);
		assertTrue("main menu", phone.until(6, 50));
		assertEquals(6, GameScreen.stage);
		// the screen is kept on while the game is in front, not while it waits behind the home screen
		assertTrue("the wake lock", ShadowPowerManager.getLatestWakeLock().isHeld());
		phone.start.pause().stop();
		assertFalse("released in the background", ShadowPowerManager.getLatestWakeLock().isHeld());
		phone.start.restart().start().resume();
		assertTrue("held again on return", ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
