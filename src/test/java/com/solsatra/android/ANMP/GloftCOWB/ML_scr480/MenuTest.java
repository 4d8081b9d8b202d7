package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
	}
}
