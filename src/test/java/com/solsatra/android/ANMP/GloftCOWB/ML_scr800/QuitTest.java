/*
 * Drives the 800 build's quit flow from the main menu, where the right soft key, code -7, opens
 * the quit question. Two downs and fire answer No and leave the menu and the activity as they
 * were. One down and fire answer Yes, and its System.exit(0) is turned into a caught Exit.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.Permission;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuitTest
{
	/** Thrown in place of ending the test's JVM when the game exits. */
	static final class Exit extends SecurityException
	{
		final int status;

		Exit(int status)
		{
			this.status = status;
		}
	}

	@Test
	@SuppressWarnings("removal")
	public void exitAsksFirstThenNoStaysAndYesEndsTheGame()
	{
		Phone phone = new Phone();
		assertTrue("title", phone.until(3, 200));
		phone.frames(10);
		phone.key(53);
		assertTrue("main menu", phone.until(6, 60));
		phone.frames(20);
		// Two points on the bottom bar must differ in colour, showing that something is drawn
		// where the Exit key sits.
		assertTrue("its right soft key, Exit, is drawn over the bottom bar",
				phone.frame.getPixel(680, 435) != phone.frame.getPixel(560, 435));
		phone.key(-7);
		phone.frames(10);
		phone.key(56);
		phone.key(56);
		phone.key(53);
		phone.frames(20);
		assertEquals("no: the main menu again", 6, GameEngine.levelIndex);
		assertFalse(GameEngine.dialogClosed);
		assertFalse(phone.activity.isFinishing());

		phone.key(-7);
		phone.frames(10);
		phone.key(56);
		// Installed only around the Yes keypress: checkExit throws Exit with the status, and the
		// empty checkPermission lets every other check pass, including the reset in finally.
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission permission)
			{
			}

			@Override
			public void checkExit(int status)
			{
				throw new Exit(status);
			}
		});
		Exit exit = null;
		try
		{
			phone.key(53);
			phone.frames(20);
		}
		catch (Exit e)
		{
			exit = e;
		}
		finally
		{
			System.setSecurityManager(null);
		}
		assertTrue("yes: the game ends", exit != null && exit.status == 0);
		assertTrue(phone.activity.isFinishing());
	}
}
