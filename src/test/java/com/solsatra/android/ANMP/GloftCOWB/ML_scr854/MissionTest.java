package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MissionTest
{
	@Test
	public void fireAtTheSignPostEndsTheLevelWithTheReportAndSavesLevelTwoUnlocked()
	{
		Phone phone = LevelTest.play();
		for (int f = 0; f < 150 && GameScreen.player.posX >> 8 < 1500; f++)
			phone.key(54);
		for (int f = 0; f < 30 && GameScreen.player.posY >> 8 > 300; f++)
		{
			phone.key(50);
			phone.frames(4);
		}
		phone.key(53);
		assertTrue("the sign post completes the mission", phone.until(19, 20));
		assertTrue("the report follows", phone.until(21, 60));
		assertEquals(1, GameScreen.currentLevel);
		assertEquals("level 2 is unlocked", 2, GameScreen.progress);
		byte[] saved = MathUtil.loadBytes("Ghost5");
		assertEquals("and saved", 2, MathUtil.readShort(saved, 8));
		assertEquals(1, MathUtil.readShort(saved, 6));
	}
}
