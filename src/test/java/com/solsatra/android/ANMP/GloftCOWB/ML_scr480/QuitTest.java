/*
 * Walks the 480 build from the title to the main menu, then opens the quit question twice with key
 * 4. The first time, down is pressed twice before fire, which answers No, and the menu and the
 * activity stay. The second time, one down and fire answer Yes, and the game's exit is caught as
 * an Exit.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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
		assertTrue("title", phone.until(3, 400));
		phone.frames(10);
		phone.key(53);
		assertTrue("main menu", phone.until(6, 60));
		phone.frames(20);
		phone.key(4);
		phone.frames(10);
		assertTrue("the quit question shows", GameScene.dialogActive && GameScene.dialogId == 18);
		assertEquals("it opens with neither answer chosen", -1, GameScene.dialogChoice);
		// Sampled while neither answer is lit, so the next assertion can see the highlight change
		// this pixel.
		int plain = phone.frame.getPixel(140, 150);
		phone.key(56);
		assertNotEquals("down lights Yes", plain, phone.frame.getPixel(140, 150));
		phone.key(56);
		phone.key(53);
		phone.frames(20);
		assertEquals("no: the main menu again", 6, GameScene.currentState);
		assertFalse(GameScene.dialogActive);
		assertFalse(phone.activity.isFinishing());

		phone.key(4);
		phone.frames(10);
		phone.key(56);
		// This manager allows every permission, but its checkExit throws, so System.exit(status)
		// unwinds into the catch below instead of stopping the JVM.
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
			// Cleared in finally, so no way out of the try leaves the throwing manager installed.
			System.setSecurityManager(null);
		}
		assertTrue("yes: the game ends", exit != null && exit.status == 0);
		assertTrue(phone.activity.isFinishing());
	}
}
