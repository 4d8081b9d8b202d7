package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest
{
	/** The entry id under the main menu's cursor. */
	private static int entry()
	{
		return GameScene.menuItemIds[GameScene.selectedItem] & 0xfffffff;
	}

	@Test
	public void theMainMenuCursorFollowsTheKeysAndFireOnAnEntryOpensItsScreen()
	{
		// the Ghost5 record as saveData writes it after level 1: valid, sound on, easy, level 2 of 2 unlocked
		ScreenLayout.setContext(RuntimeEnvironment.getApplication());
		MathUtil.saveRecord("Ghost5", new byte[] { 1, 1, 0, 0, 0, 0, 1, 0, 2, 0 });

		Phone phone = new Phone();
		assertTrue(phone.until(3, 400));
		phone.frames(10);
		phone.key(53);
		assertTrue(phone.until(6, 20));
		phone.frames(20);
		assertEquals("a menu opens with no entry under the cursor", -1, GameScene.selectedItem);
		phone.key(56);
		int first = GameScene.selectedItem;
		assertTrue("down puts the cursor on an entry that can be chosen", first >= 0 && GameScene.menuItemIds[first] >= 0);
		phone.key(56);
		assertEquals("down moves one entry", first + 1, GameScene.selectedItem);
		phone.key(50);
		assertEquals("up comes back", first, GameScene.selectedItem);
		for (int i = 0; i < 8 && entry() != 64; i++)
			phone.key(56);
		assertEquals(64, entry());
		phone.key(53);
		assertTrue("fire on 64 opens the level select", phone.until(7, 60));
		// right moves over the levels unlocked, level 2, and no further; fire loads the level shown
		phone.frames(60);
		phone.key(54);
		phone.frames(20);
		assertEquals("right shows level 2", 1, GameScene.scrollOffset);
		phone.key(54);
		phone.frames(20);
		assertEquals("level 3 is locked", 1, GameScene.scrollOffset);
		phone.key(53);
		assertTrue("fire loads it", phone.until(4, 60));
		assertEquals("level 2", 1, GameScene.currentLevel);
	}
}
