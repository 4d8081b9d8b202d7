/*
 * Starts the game over a saved record that has a game to continue, picks New game, confirms the
 * question about the save and chooses the second difficulty, then checks that level 1 loads and
 * that the record now holds that difficulty and no game to continue.
 */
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
public class NewGameTest
{
	@Test
	public void newGameOverASaveAsksThenTheDifficultySavesTheChoiceAndLoadsLevelOne()
	{
		// the Ghost5 record as saveData writes it after a level: valid, sound on, easy, a game to continue, level 2 of 2
		ScreenLayout.setContext(RuntimeEnvironment.getApplication());
		MathUtil.saveRecord("Ghost5", new byte[] { 1, 1, 0, 1, 0, 0, 1, 0, 2, 0 });

		Phone phone = new Phone();
		assertTrue("title", phone.until(3, 400));
		phone.frames(10);
		phone.key(53);
		assertTrue("main menu", phone.until(6, 20));
		phone.frames(20);
		phone.key(56);
		// One press of 56 selects the first entry, and the mask keeps the low 28 bits, so only the
		// entry's id, 65, is compared.
		assertEquals("its first entry continues the saved game", 65, GameScene.menuItemIds[GameScene.selectedItem] & 0xfffffff);
		// currentLevel counts from zero, so the 2 in byte 8 of the record comes back as level
		// index 1.
		assertEquals("the saved level, kept past the logo", 1, GameScene.currentLevel);
		phone.key(56);
		phone.key(53);
		phone.frames(10);
		assertTrue("New game, the second entry, asks first over the save", GameScene.dialogActive && GameScene.dialogId == 21);
		// In the question, one press of 56 selects yes.
		phone.key(56);
		phone.key(53);
		assertTrue("yes asks the difficulty", phone.until(10, 60));
		assertEquals("easy on a first run", 0, GameScene.difficulty);
		phone.frames(40);
		phone.key(56);
		phone.key(56);
		phone.key(53);
		assertTrue("the second, normal, loads level 1", phone.until(4, 60));
		assertEquals("normal", 1, GameScene.difficulty);
		assertEquals("level 1", 0, GameScene.currentLevel);
		assertEquals("and saved", 1, MathUtil.loadRecord("Ghost5")[2]);
		assertEquals("a fresh start, no game to continue", 0, MathUtil.loadRecord("Ghost5")[3]);
	}
}
