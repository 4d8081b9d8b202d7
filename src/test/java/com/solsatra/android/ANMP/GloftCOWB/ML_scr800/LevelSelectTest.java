package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelSelectTest
{
	@Test
	public void theLevelSelectShowsTheChosenLevelsCardStopsAtTheLastUnlockedAndLoadsIt() throws Exception
	{
		// the settings record as saveOptions writes it, with four levels unlocked (byte 8)
		GameContext.setContext(RuntimeEnvironment.getApplication());
		SaveData store = SaveData.open("Ghost5", true);
		store.save(new byte[] { 1, 1, 1, 0, 0, 1, 0, 0, 4, 0, 1 }, 0, 11);
		store.close();

		Phone phone = new Phone();
		assertTrue("title", phone.until(3, 200));
		phone.frames(10);
		phone.key(53);
		assertTrue("main menu", phone.until(6, 60));
		phone.frames(20);
		// Level select, the third entry
		for (int n = 0; n < 3; n++)
			phone.key(56);
		phone.key(53);
		assertTrue("level select", phone.until(7, 60));
		phone.frames(40);
		int[] first = card(phone);
		phone.key(54);
		phone.frames(20);
		assertEquals("right chooses level 2", 1, GameEngine.cursorIndex);
		assertTrue("whose card shows in the middle", !java.util.Arrays.equals(first, card(phone)));
		for (int n = 0; n < 3; n++)
		{
			phone.key(54);
			phone.frames(20);
		}
		assertEquals("level 5 is locked: the cursor stays on level 4", 3, GameEngine.cursorIndex);
		phone.key(53);
		assertTrue("fire loads the chosen level", phone.until(4, 60));
		assertEquals(3, GameEngine.level);
		for (int f = 0; f < 400 && !GameEngine.gameOver; f++)
			phone.frames(1);
		phone.frames(5);
		phone.key(53);
		assertTrue("level 4's gameplay", phone.until(15, 30));
		// its street is drawn each frame: where the outlaw stood before it walked up to the player the sand shows
		// again (undrawn, the outlaw's red stays there as a trail)
		phone.frames(20);
		int street = phone.frame.getPixel(350, 285);
		assertTrue("the street where the outlaw stood", (street & 0xff) < 0x70);
	}

	/** The middle card's pixels. */
	private static int[] card(Phone phone)
	{
		int[] pixels = new int[240 * 180];
		phone.frame.getPixels(pixels, 0, 240, 280, 145, 240, 180);
		return pixels;
	}
}
