/*
 * Follows a launch from the launcher to the main menu. The launcher must start Start, and the
 * engine must exist with its resources under /scr320. The first state must hand over to the logo
 * (2) and then to the title (3). The wake lock must be held while the game shows and released
 * while it is stopped.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
	public void launcherStartsTheGameWhichShowsTheLogoLoadsItsDataAndGoesFromTheTitleToTheMainMenu()
	{
		Phone phone = new Phone();
		assertEquals(Start.class.getName(), phone.started);
		assertNotNull("the game is made by startGame", GameHost.engine);
		assertEquals("/scr320", AppContext.resourceDir);
		assertTrue("the first state hands over to the logo", phone.until(2, 20));
		assertTrue("the logo and the loader reach the title", phone.until(3, 400));
		phone.frames(20);
		assertTrue("the screen is kept on while the game shows", ShadowPowerManager.getLatestWakeLock().isHeld());
		// Pausing and stopping through the controller must release the latest wake lock, and
		// restarting and resuming must hold it again.
		phone.controller.pause().stop();
		assertFalse("leaving the game lets the screen go off", ShadowPowerManager.getLatestWakeLock().isHeld());
		phone.controller.restart().resume();
		assertTrue("back in the game the screen is kept on again", ShadowPowerManager.getLatestWakeLock().isHeld());
		phone.frames(20);
		phone.key(53);
		assertTrue("a key on the title opens the main menu", phone.until(6, 20));
	}
}
