package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionsTest
{
	@Test
	public void soundSavedOffIsReadAtTheStartThenTheOptionsToggleSavesItOnAndMusicOffWhichStopsAndPlaysTheMusic() throws Exception
	{
		// the settings record as saveOptions writes it: valid, sound off, vibration on, music on
		GameContext.setContext(RuntimeEnvironment.getApplication());
		SaveData store = SaveData.open("Ghost5", true);
		store.save(new byte[] { 1, 0, 1, 0, 0, 1, 0, 0, 0, 0, 1 }, 0, 11);
		store.close();

		Phone phone = new Phone();
		assertTrue("title", phone.until(3, 200));
		phone.frames(10);
		phone.key(53);
		assertTrue("main menu", phone.until(6, 60));
		phone.frames(20);
		assertFalse("sound off, as saved", GameEngine.soundOn);
		assertTrue(GameEngine.musicOn);
		// Options, the fourth entry: sound, music, vibration, difficulty, reset progress, about, more games
		for (int n = 0; n < 4; n++)
			phone.key(56);
		phone.key(53);
		assertTrue("options", phone.until(8, 40));
		phone.frames(40);
		assertTrue("its entries are drawn (the first button left of the middle)",
				phone.frame.getPixel(250, 106) != phone.frame.getPixel(20, 106));
		phone.key(56);
		phone.key(53);
		assertTrue("the first entry switches sound on", GameEngine.soundOn);
		phone.key(56);
		phone.key(53);
		assertFalse("the second switches music off", GameEngine.musicOn);
		assertFalse("no music plays", SoundPlayer.isChannelBusy(0));
		// on again: the options' music (8) plays on channel 0; off: it stops (SoundManager's thread runs the queue)
		phone.key(53);
		for (int f = 0; f < 20 && !SoundPlayer.isChannelBusy(0); f++)
			phone.frames(1);
		assertTrue("music on: the menu's music player plays", SoundPlayer.isChannelBusy(0));
		phone.key(53);
		for (int f = 0; f < 12 && SoundPlayer.isChannelBusy(0); f++)
			phone.frames(1);
		assertFalse("music off: it stops", SoundPlayer.isChannelBusy(0));

		store = SaveData.open("Ghost5", false);
		byte[] saved = store.loadBytes(1);
		assertArrayEquals("saved: sound on, vibration on, music off", new byte[] { 1, 1, 0 },
				new byte[] { saved[1], saved[5], saved[10] });
		store.close();
		// Reset progress, three entries down, and its question's Yes: the notice (text 60) is wrapped with the
		// dialog font, as the question's was
		for (int n = 0; n < 3; n++)
			phone.key(56);
		phone.key(53);
		phone.frames(20);
		phone.key(56);
		phone.key(53);
		phone.frames(20);
		assertEquals("the notice", GameEngine.fontLayers[7].wrapText(GameEngine.getText(60), 750), GameEngine.titleText);
		phone.key(4);
		assertTrue("back to the main menu", phone.until(6, 60));
	}

	@Test
	public void settingsThatCannotBeWrittenAreNotPassedOffAsSaved() throws Exception
	{
		GameContext.setContext(RuntimeEnvironment.getApplication());
		SaveData store = SaveData.open("Ghost5", true);
		store.save(new byte[] { 1, 1 }, 0, 2);
		// the record's file cannot be written again (a folder stands in its place)
		File record = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Ghost5_1");
		assertTrue(record.delete() && record.mkdir());
		try
		{
			store.saveSlot(1, new byte[] { 1, 0 }, 0, 2);
			fail("a record not written passes for saved");
		}
		catch (SaveException e)
		{
		}
	}
}
