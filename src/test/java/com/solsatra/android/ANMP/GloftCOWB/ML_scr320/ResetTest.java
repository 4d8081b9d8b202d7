/*
 * Seeds a profile with three levels unlocked and answers yes to Reset progress (dialogue 59) on
 * the fifth options row. Progress must drop to 1 both in memory and in the short at offset 8 of
 * Ghost5, and the level select then must not move right.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResetTest
{
	@Test
	public void resetProgressAsksAndYesLeavesOnlyLevelOneToSelect()
	{
		// Ghost5 as saveProfile writes it: level 3 next, 3 levels unlocked, a game to continue
		AppContext.setContext(RuntimeEnvironment.getApplication());
		MathUtil.saveRecord("Ghost5", new byte[] { 1, 1, 1, 1, 0, 1, 2, 0, 3, 0, 1 });

		Phone phone = new Phone();
		phone.toMainMenu();
		phone.choose(3);
		assertTrue("the options", phone.until(8, 60));
		phone.frames(40);
		// Five downs from no focused row land on the fifth row.
		for (int i = 0; i < 5; i++)
			phone.key(56);
		phone.key(53);
		phone.frames(20);
		assertTrue("the fifth row, Reset progress, asks", GameScreen.inGame && GameScreen.dialogTextId == 59);
		phone.key(53);
		phone.frames(20);
		assertEquals("yes: one level unlocked", 1, GameScreen.progress);
		assertEquals("and saved", 1, MathUtil.readShort(MathUtil.loadRecord("Ghost5"), 8));
		phone.key(4);
		assertTrue(phone.until(6, 60));
		phone.frames(20);
		phone.choose(2);
		assertTrue("the level select", phone.until(7, 120));
		phone.frames(30);
		phone.key(54);
		// bonusScore is read as the level select's cursor; with one level unlocked, right must
		// leave it at 0.
		assertEquals("right stays on level 1", 0, GameScreen.bonusScore);
	}
}
