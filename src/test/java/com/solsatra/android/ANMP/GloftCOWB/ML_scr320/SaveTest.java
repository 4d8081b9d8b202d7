package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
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
	public void theProfileTheLanguageAndThePromoRecordSavedBeforeAreReadAtTheStart() throws Exception
	{
		AppContext.setContext(RuntimeEnvironment.getApplication());
		// Ghost5 as saveProfile writes it: marker, the first option (sound) off, vibration on, level 2
		// played, 3 levels unlocked, the second option (sound effects) off; both are on without a profile
		MathUtil.saveRecord("Ghost5", new byte[] { 1, 0, 1, 0, 0, 1, 2, 0, 3, 0, 0 });
		// the language as saveRecord2 writes it (an int), and the promo page seen
		SaveStore store = SaveStore.open("/RECORD_LANG", true);
		store.addRecord(new byte[] { 0, 0, 0, 2 }, 0, 4);
		store.close();
		MathUtil.saveRecord("CowboyIGP", new byte[] { 1 });

		Phone phone = new Phone();
		assertTrue(phone.until(3, 400));
		assertEquals("the language", 2, GameScreen.packIndex);
		assertEquals("the level played", 2, GameScreen.levelIndex);
		assertEquals("the levels unlocked", 3, GameScreen.progress);
		assertFalse("the first option", GameScreen.soundOn);
		assertFalse("the second option", GameScreen.musicOn);
		assertTrue("vibration", GameScreen.vibrationOn);
		phone.frames(20);
		phone.key(53);
		assertTrue(phone.until(6, 20));
		phone.frames(10);
		assertTrue("the promo page was seen", GameScreen.hasSaveSlot);
		phone.frames(20);
		phone.choose(2);
		assertTrue(phone.until(7, 120));
		phone.frames(30);
		phone.key(54);
		assertEquals("right moves the level select to the second of the 3 levels unlocked", 1, GameScreen.bonusScore);
		phone.frames(10);
		phone.key(53);
		assertTrue("fire loads it", phone.until(4, 20));
		for (int f = 0; f < 20 && GameScreen.currentScreen != 15; f++)
		{
			phone.frames(24);
			phone.key(53);
		}
		assertEquals("level 2 is played", 1, GameScreen.currentScreen == 15 ? GameScreen.levelIndex : -1);
	}

	@Test
	public void aRecordThatCannotBeWrittenIsNotReportedAsAddedAndTheCountStays() throws Exception
	{
		AppContext.setContext(RuntimeEnvironment.getApplication());
		SaveStore store = SaveStore.open("/RECORD_LANG", true);
		assertEquals("the first record added", 1, store.addRecord(new byte[] { 0, 0, 0, 2 }, 0, 4));
		// the second record's file cannot be written (a folder stands in its place)
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "SRECORD_LANG_2").mkdirs());
		assertEquals("a record not written is not reported as added", 0, store.addRecord(new byte[] { 0, 0, 0, 3 }, 0, 4));
		assertEquals("the count stays", 1, store.getCount());
		assertArrayEquals("and the first record with it", new byte[] { 0, 0, 0, 2 }, store.getRecord(1));
	}

	@Test
	public void aRecordThatCannotBeReplacedIsReported() throws Exception
	{
		AppContext.setContext(RuntimeEnvironment.getApplication());
		SaveStore store = SaveStore.open("/RECORD_LANG", true);
		store.addRecord(new byte[] { 0, 0, 0, 2 }, 0, 4);
		// the record's file cannot be written (a folder stands in its place)
		File record = new File(RuntimeEnvironment.getApplication().getFilesDir(), "SRECORD_LANG_1");
		assertTrue(record.delete() && record.mkdirs());
		Exception thrown = null;
		try {
			store.setRecord(1, new byte[] { 0, 0, 0, 3 }, 0, 4);
		} catch (Exception e) {
			thrown = e;
		}
		assertTrue("a record not written is not taken as saved", thrown instanceof SaveException);
	}
}
