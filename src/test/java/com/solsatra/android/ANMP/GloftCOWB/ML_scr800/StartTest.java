/*
 * Starts the build-800 game through the launcher and checks that the game activity is the one
 * started, that startGame made the engine with the /scr800 resource prefix, that screen 2 follows,
 * and that a record file appears in the activity's files folder.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest
{
	@Test
	public void launcherStartsTheGameWhichRunsItsFirstScreens() throws Exception
	{
		Phone phone = new Phone();
		assertEquals(Start.class.getName(), phone.started);
		assertNotNull("the engine is made by startGame", GameEngineActivity.engine);
		assertEquals("/scr800", GameContext.resourcePrefix);
		assertTrue("the startup screen hands over to the splash", phone.until(2, 20));
		// the launch ping's thread opens its record (SaveData makes the file), whatever the ping's answer
		File record = new File(phone.activity.getFilesDir(), "rmsGLTracking");
		// The file is made away from the drawn frames, so the test waits in real time: at most 100
		// sleeps of 20 ms, about two seconds.
		for (int n = 0; n < 100 && !record.exists(); n++)
			Thread.sleep(20);
		assertTrue("the ping's record", record.exists());
	}
}
