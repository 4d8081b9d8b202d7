/*
 * Writes a Ghost5 profile, a language record and a CowboyIGP record before the game starts. It
 * then checks that the start reads each one, that Reset progress in Options brings the unlocked
 * count back to one and saves it, and that the level select then cannot move past level 1.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest
{
	@Test
	public void theProfileTheLanguageAndThePromoRecordSavedBeforeAreReadAtTheStartAndResetProgressLeavesLevelOne() throws Exception
	{
		// The context is set by hand because the records must exist before Phone launches the game
		// that reads them.
		AppContext.setContext(RuntimeEnvironment.getApplication());
		// Ghost5 as saveProfile writes it: marker, the first option on, level 2 played, 3 levels unlocked
		MathUtil.saveRecord("Ghost5", new byte[] { 1, 1, 1, 0, 0, 0, 2, 0, 3, 0, 0 });
		// the language as saveRecord2 writes it (an int), and the promo page seen
		SaveFile store = SaveFile.open("/RECORD_LANG", true);
		// The four bytes 0, 0, 0, 2 are read back as languageIndex 2, so the int is stored most
		// significant byte first.
		store.append(new byte[] { 0, 0, 0, 2 }, 0, 4);
		store.close();
		MathUtil.saveRecord("CowboyIGP", new byte[] { 1 });

		Phone phone = new Phone();
		assertTrue(phone.until(3, 400));
		assertEquals("the language", 2, GameScreen.languageIndex);
		// The profile's bytes 2, 0 at offset 6 give currentLevel 2, and 3, 0 at offset 8 give
		// progress 3, so each short is stored low byte first.
		assertEquals("the level played", 2, GameScreen.currentLevel);
		assertEquals("the levels unlocked", 3, GameScreen.progress);
		assertTrue("the first option", GameScreen.soundEnabled);
		phone.frames(20);
		phone.key(53);
		assertTrue(phone.until(6, 20));
		phone.frames(10);
		// Only the one-byte CowboyIGP record written above stands behind this flag.
		assertTrue("the promo page was seen", GameScreen.hasSaveSlot);
		// the options' fifth row, Reset progress, asks; fire answers yes
		for (int i = 0; i < 4; i++)
		{
			phone.key(56);
			phone.frames(20);
		}
		phone.key(53);
		assertTrue("the options", phone.until(8, 60));
		phone.frames(40);
		// Five downs move to the fifth row; fire opens the question whose text id, 59, the next
		// assertion checks.
		for (int i = 0; i < 5; i++)
			phone.key(56);
		phone.key(53);
		phone.frames(20);
		assertEquals("Reset progress asks", 59, GameScreen.levelIndex);
		phone.key(53);
		phone.frames(20);
		assertEquals("yes: one level unlocked", 1, GameScreen.progress);
		// Offset 8 of Ghost5 now reads 1, so the reset is saved and not only held in memory.
		assertEquals("and saved", 1, MathUtil.readShort(MathUtil.loadBytes("Ghost5"), 8));
		phone.key(4);
		assertTrue(phone.until(6, 60));
		phone.frames(20);
		// Three downs reach the fourth main-menu entry, which opens the level select, state 7.
		for (int i = 0; i < 3; i++)
		{
			phone.key(56);
			phone.frames(20);
		}
		phone.key(53);
		assertTrue("the level select", phone.until(7, 120));
		phone.frames(30);
		phone.key(54);
		phone.frames(30);
		// With one level unlocked, right must leave the selection at index 0.
		assertEquals("right stays on level 1", 0, GameScreen.index);
	}
}
