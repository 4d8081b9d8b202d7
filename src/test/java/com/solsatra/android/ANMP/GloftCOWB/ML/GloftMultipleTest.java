/*
 * Robolectric tests of the GloftMultiple launcher, built at a given display size; the next
 * activity it starts shows which build it picked. One test maps each width to a Start class and
 * expects the launcher to finish. The other expects restarts not to relaunch until result code 2
 * arrives or the launcher is rebuilt.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GloftMultipleTest
{
	/**
	 * Takes the oldest activity start recorded for the application, or null when none is left, so
	 * each call consumes one.
	 */
	private static Intent nextStarted()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void routesEachDisplayWidthToItsBuild()
	{
		// Width 600 has no build of its own and is expected to go to scr800, while 1200 is
		// expected to yield ERR.Start.
		String[][] cases = {
			{ "320", "240", "com.solsatra.android.ANMP.GloftCOWB.ML_scr320.Start" },
			{ "400", "240", "com.solsatra.android.ANMP.GloftCOWB.ML_scr400.Start" },
			{ "480", "320", "com.solsatra.android.ANMP.GloftCOWB.ML_scr480.Start" },
			{ "800", "480", "com.solsatra.android.ANMP.GloftCOWB.ML_scr800.Start" },
			{ "854", "480", "com.solsatra.android.ANMP.GloftCOWB.ML_scr854.Start" },
			{ "600", "360", "com.solsatra.android.ANMP.GloftCOWB.ML_scr800.Start" },
			{ "1200", "720", "ERR.Start" },
		};
		for (String[] c : cases)
		{
			// At mdpi one dp is one pixel, so these widths are pixel widths.
			RuntimeEnvironment.setQualifiers("w" + c[0] + "dp-h" + c[1] + "dp-mdpi");
			ActivityController<GloftMultiple> launcher = Robolectric.buildActivity(GloftMultiple.class).setup();
			Intent started = nextStarted();
			assertEquals("width " + c[0], c[2], started.getComponent().getClassName());
			assertEquals(true, launcher.get().isFinishing());
			launcher.destroy();
		}
	}

	@Test
	public void launchesOnceUntilAResultOrDestroyClearsTheFlag()
	{
		RuntimeEnvironment.setQualifiers("w400dp-h240dp-mdpi");
		ActivityController<GloftMultiple> launcher = Robolectric.buildActivity(GloftMultiple.class).setup();
		assertEquals("com.solsatra.android.ANMP.GloftCOWB.ML_scr400.Start", nextStarted().getComponent().getClassName());

		launcher.stop().restart().start();
		assertNull(nextStarted());

		// Request code 2 lets the next start launch again; code 7, below, does not.
		launcher.get().onActivityResult(2, 0, null);
		launcher.stop().restart().start();
		assertEquals("com.solsatra.android.ANMP.GloftCOWB.ML_scr400.Start", nextStarted().getComponent().getClassName());

		launcher.get().onActivityResult(7, 0, null);
		launcher.stop().restart().start();
		assertNull(nextStarted());

		launcher.pause().stop().destroy();
		launcher = Robolectric.buildActivity(GloftMultiple.class).setup();
		assertEquals("com.solsatra.android.ANMP.GloftCOWB.ML_scr400.Start", nextStarted().getComponent().getClassName());
		launcher.destroy();
	}
}
