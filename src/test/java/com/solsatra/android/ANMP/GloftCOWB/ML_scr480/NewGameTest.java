package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewGameTest
{
	@Test
	public void newGameAsksTheDifficultySavesTheChoiceAndLoadsLevelOne()
	{
		Phone phone = new Phone();
		assertTrue("title", phone.until(3, 400));
		phone.frames(10);
		phone.key(53);
		assertTrue("main menu", phone.until(6, 20));
		phone.frames(20);
		phone.key(56);
		phone.key(56);
		phone.key(53);
		assertTrue("New game, the second entry, asks the difficulty", phone.until(10, 60));
		assertEquals("easy on a first run", 0, GameScene.difficulty);
		phone.frames(40);
		phone.key(56);
		phone.key(56);
		phone.key(53);
		assertTrue("the second, normal, loads level 1", phone.until(4, 60));
		assertEquals("normal", 1, GameScene.difficulty);
		assertEquals("and saved", 1, MathUtil.loadRecord("Ghost5")[2]);
	}
}
