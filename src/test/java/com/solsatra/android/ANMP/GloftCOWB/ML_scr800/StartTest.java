package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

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
	public void launcherStartsTheGameWhichRunsItsFirstScreens()
	{
		Phone phone = new Phone();
		assertEquals(Start.class.getName(), phone.started);
		assertNotNull("the engine is made by startGame", GameActivity2.engine);
		assertEquals("/scr800", GameContext.resourcePrefix);
		assertTrue("the startup screen hands over to the splash", phone.until(2, 20));
	}
}
