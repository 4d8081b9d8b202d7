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
public class NewGameTest
{
	@Test
	public void withAGameToContinueTheMainMenuOffersContinueOfItsLevelAndNewGameAsksFirstThenStartsFromLevelOne() throws Exception
	{
		// the settings record as saveOptions writes it after level 1: a game to continue (byte 3), level 2 (6, 8)
		GameContext.setContext(RuntimeEnvironment.getApplication());
		SaveData store = SaveData.open("Ghost5", true);
		store.save(new byte[] { 1, 1, 1, 1, 0, 1, 1, 0, 2, 0, 1 }, 0, 11);
		store.close();

		Phone phone = new Phone();
		assertTrue("title", phone.until(3, 200));
		phone.frames(10);
		phone.key(53);
		assertTrue("main menu", phone.until(6, 60));
		phone.frames(20);
		assertEquals("its first entry is Continue", 65, GameEngine.menuEntries[0] & 0xfffffff);
		assertEquals("of the saved level", 1, GameEngine.level);
		// New game, the second entry, asks first over the saved game
		phone.key(56);
		phone.key(56);
		phone.key(53);
		phone.frames(20);
		assertEquals("the question", 21, GameEngine.dialogId);
		assertEquals(6, GameEngine.levelIndex);
		phone.key(56);
		phone.key(53);
		assertTrue("yes: the difficulty", phone.until(10, 60));
		assertEquals("for a game from level 1", 0, GameEngine.level);
		assertEquals("no game to continue saved", 0, MathUtil.loadRecord("Ghost5")[3]);
		// the list opens on the difficulty in force (Normal): fire without moving chooses it
		phone.frames(20);
		phone.key(53);
		assertEquals("fire keeps the difficulty the list opened on", 1, GameEngine.difficulty);
	}
}
