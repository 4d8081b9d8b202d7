package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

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
	public void exitAsksFirstThenNoStaysAndYesEndsTheGame()
	{
		Phone phone = new Phone();
		phone.toMainMenu();
		// the Exit soft key, touched where it is drawn at the bottom right
		phone.touch(370, 228);
		phone.frames(10);
		assertTrue("exit asks", GameScreen.confirmOpen);
		phone.key(56);
		phone.key(56);
		phone.key(53);
		phone.frames(20);
		assertEquals("no: the main menu again", 6, GameScreen.stage);
		assertFalse(phone.activity.isFinishing());

		phone.key(-7);
		phone.frames(10);
		phone.key(56);
		assertTrue("yes: the game ends", ends(phone, 53));
		assertTrue(phone.activity.isFinishing());
	}

	/** Presses a key; true if the game then ends the process with status 0. */
	@SuppressWarnings("removal")
	static boolean ends(Phone phone, int code)
	{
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
			phone.key(code);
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
		return exit != null && exit.status == 0;
	}
}
