package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;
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
	public void theLevelsASaveUnlockedAreTheOnesLevelSelectOffers() throws Exception
	{
		Phone.save(2, true, 2, 4);
		Phone phone = new Phone();
		phone.toMainMenu();
		// Options, Reset progress (their fourth entry) asks first; the back key answers no, and then leaves for the
		// main menu
		for (int n = 0; n < 4; n++)
			phone.key(56);
		phone.key(53);
		assertTrue("options", phone.until(8, 40));
		phone.frames(60);
		for (int n = 0; n < 4; n++)
			phone.key(56);
		phone.key(53);
		phone.frames(10);
		phone.key(4);
		phone.frames(10);
		phone.key(4);
		assertTrue("no, then the main menu", phone.until(6, 40));
		phone.frames(20);
		// Level select, the third entry; right as far as it goes, then fire
		phone.key(56);
		phone.key(56);
		phone.key(56);
		phone.key(53);
		assertTrue("level select", phone.until(7, 40));
		phone.frames(40);
		// the middle card slides to the level chosen: right shows another card, left level 1's again
		int[] first = middleCard(phone);
		phone.key(54);
		phone.frames(10);
		assertFalse("right: the next level's card", Arrays.equals(first, middleCard(phone)));
		phone.key(52);
		phone.frames(10);
		assertArrayEquals("left: level 1's card", first, middleCard(phone));
		for (int n = 0; n < 6; n++)
			phone.key(54);
		phone.key(53);
		assertTrue("loading", phone.until(4, 40));
		assertEquals("the fourth level, the last one unlocked", 3, GameScreen.currentLevel);
		// a checkpoint taken in the level (as its actor does), then sound toggled in the pause menu's options, the
		// third entry: the settings record is saved as before, its marker and the levels unlocked kept
		assertTrue("gameplay after the briefing", phone.keyUntil(53, 15, 60));
		GameScreen.writeSaveData();
		phone.touch(390, 8);
		assertTrue("pause menu", phone.until(11, 40));
		phone.frames(20);
		for (int n = 0; n < 3; n++)
			phone.key(56);
		phone.key(53);
		assertTrue("pause options", phone.until(12, 40));
		phone.frames(20);
		phone.key(56);
		phone.key(53);
		byte[] saved = Phone.saved();
		assertEquals("the settings record's length", 10, saved.length);
		assertEquals("its marker", 1, saved[0]);
		assertEquals("the levels unlocked", 4, GameScreen.readShort(saved, 8));
	}

	@Test
	public void aRecordThatCannotBeWrittenIsNotTakenAsSaved() throws Exception
	{
		GameContext.setContext(RuntimeEnvironment.getApplication());
		RecordStore store = RecordStore.openRecordStore("/RECORD_LANG", true);
		store.addRecord(new byte[] { 0, 0, 0, 2 }, 0, 4);
		// record 1's file cannot be written again (a folder stands in its place)
		File record = new File(RuntimeEnvironment.getApplication().getFilesDir(), "SRECORD_LANG_1");
		assertTrue(record.delete() && record.mkdir());
		try
		{
			store.setRecord(1, new byte[] { 0, 0, 0, 3 }, 0, 4);
			fail("setRecord returned as if the record were saved");
		}
		catch (BaseWidget expected)
		{
		}
	}

	private static int[] middleCard(Phone phone)
	{
		int[] pixels = new int[110 * 80];
		phone.frame.getPixels(pixels, 0, 110, 145, 72, 110, 80);
		return pixels;
	}
}
