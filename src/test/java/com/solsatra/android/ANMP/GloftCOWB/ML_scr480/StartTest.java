/*
 * Checks how the 480 build launches: the launcher starts Start, the scene and the /scr480 resource
 * prefix are set, and the states advance from 2 through 3 to 6, with each wait capped in frames.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest
{
	@Test
	public void launcherStartsTheGameWhoseLogoAndLoaderReachTheTitleAndAKeyTheMainMenu()
	{
		Phone phone = new Phone();
		assertEquals(Start.class.getName(), phone.started);
		assertNotNull("the game is made by startGame", GameScreen.scene);
		assertEquals("/scr480", ScreenLayout.resourcePrefix);
		assertTrue("boot hands over to the logo", phone.until(2, 20));
		phone.frames(20);
		// Twenty frames after reaching state 2 it must still be 2, so the logo stays up longer
		// than those frames.
		assertEquals("the logo stays up while its time runs", 2, GameScene.currentState);
		assertTrue("the logo and the loader reach the title", phone.until(3, 400));
		phone.frames(10);
		phone.key(53);
		assertTrue("a key on the title opens the main menu", phone.until(6, 20));
	}
}
