/*
 * Checks the pause menu from level 1. The back key pauses (screen 11), Resume returns to play, and
 * Quit asks first. No must keep the pause menu and the activity alive, and yes must end the game
 * with exit status 0. A temporary security manager turns System.exit into an Exit exception so the
 * JVM survives to report the status.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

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

	/** From the pause menu (its cursor on none) down to Quit (entry 5) and chosen: "Quit the game?". */
	static void quit(Phone phone)
	{
		for (int i = 0; i < 6; i++)
			phone.key(56);
		phone.key(53);
		phone.frames(20);
		assertTrue("Quit asks", GameScreen.inGame && GameScreen.dialogTextId == 18);
	}

	@Test
	@SuppressWarnings("removal")
	public void pauseResumesAndQuitAsksFirstThenNoStaysAndYesEndsTheGame()
	{
		Phone phone = new Phone();
		phone.toMainMenu();
		phone.choose(0);
		assertTrue(phone.until(4, 60));
		for (int f = 0; f < 20 && GameScreen.currentScreen != 15; f++)
		{
			phone.frames(24);
			phone.key(53);
		}
		assertEquals(15, GameScreen.currentScreen);
		phone.frames(10);
		phone.key(4);
		assertTrue("the back key pauses", phone.until(11, 40));
		phone.frames(20);
		phone.key(56);
		phone.key(53);
		assertTrue("Resume: the level again", phone.until(15, 40));
		phone.frames(10);
		phone.key(4);
		assertTrue(phone.until(11, 40));
		phone.frames(20);
		quit(phone);
		// Down then fire answer no, so the dialogue must close on screen 11 with the activity not
		// finishing.
		phone.key(56);
		phone.key(53);
		phone.frames(30);
		assertFalse("no: the pause menu again", GameScreen.inGame);
		assertEquals(11, GameScreen.currentScreen);
		assertFalse(phone.activity.isFinishing());

		quit(phone);
		// checkPermission allows everything so that only the exit is intercepted; checkExit throws
		// Exit, which unwinds out of key or frames into the catch below.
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
			phone.frames(40);
		}
		catch (Exit e)
		{
			exit = e;
		}
		finally
		{
			// Cleared in finally so that the manager is removed whether the exit came, never came,
			// or another error was thrown.
			System.setSecurityManager(null);
		}
		assertTrue("yes: the game ends", exit != null && exit.status == 0);
		assertTrue(phone.activity.isFinishing());
	}
}
