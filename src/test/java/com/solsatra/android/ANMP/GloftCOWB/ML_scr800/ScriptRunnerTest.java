package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Event scripts as the level pack stores them: GameEngine.loadLevelData splits them, ScriptRunner plays them. */
@RunWith(RobolectricTestRunner.class)
public class ScriptRunnerTest
{
	/**
	 * One script with id 7 and one track without an actor (kind 0): at tick 1 command 10 (toggleFlagA), at tick 2
	 * the given command (op 37: one 16-bit argument each).
	 */
	private static ScriptRunner load(int lastCommand)
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(1); // one script
		b.write(7); b.write(0); // its id
		b.write(1); // one track
		b.write(0); b.write(0); // two bytes the loader skips
		b.write(0); b.write(0); // the track: kind 0, flags 0
		b.write(2); b.write(0); // two keyframes
		b.write(1); b.write(0); b.write(1); b.write(37); b.write(10); b.write(0); // tick 1: command 10
		b.write(2); b.write(0); b.write(1); b.write(37); b.write(lastCommand); b.write(0); // tick 2
		GameEngine.loadLevelData(b.toByteArray());
		ScriptRunner script = new ScriptRunner();
		script.startScript(ScriptRunner.findIndexById(7));
		return script;
	}

	@Test
	public void aScriptRunsItsCommandsOnTheirTicksAndFinishesAfterTheLast()
	{
		ScriptRunner script = load(11);
		assertFalse("loaded but not started", script.isRunning());
		script.resetState();
		script.update(); // tick 0
		assertFalse(script.toggleFlagA);
		script.update(); // tick 1
		assertTrue(script.toggleFlagA);
		assertFalse(script.debugFlag);
		script.update(); // tick 2: the last keyframe
		assertTrue(script.debugFlag);
		assertTrue(script.isFinished());
		assertEquals("an unknown id has no script", -1, ScriptRunner.findIndexById(8));
	}

	@Test
	public void command1MakesTheScriptStartAgainWhenItEnds()
	{
		ScriptRunner script = load(1);
		script.resetState();
		script.update();
		script.update();
		script.update(); // command 1, then the end
		assertFalse(script.isFinished());
		assertTrue("reloaded at tick 0", script.isRunning());
		assertFalse("the reload clears the flags", script.toggleFlagA);
		script.update();
		script.update();
		assertTrue("tick 1 runs again", script.toggleFlagA);
	}
}
