package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solsatra.android.ANMP.GloftCOWB.ML.Run;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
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
	public void soundSavedOnIsReadAtTheStartAndTheToggleSavesItOffStopsAndPlaysTheMusicThenResetProgressShowsItsNotice() throws Exception
	{
		// the sound record as saveSoundSettings writes it: effects on, music on
		GameContext.setContext(RuntimeEnvironment.getApplication());
		RecordStore store = RecordStore.openRecordStore("/RECORD_SOUND", true);
		store.addRecord(new byte[] { 1, 1 }, 0, 2);
		store.closeRecordStore();

		Phone phone = new Phone();
		phone.toMainMenu();
		// Options, the fourth entry; its first entry toggles sound and music together
		for (int n = 0; n < 4; n++)
			phone.key(56);
		phone.key(53);
		assertTrue("options", phone.until(8, 40));
		phone.frames(60);
		phone.key(56);
		phone.key(53);

		store = RecordStore.openRecordStore("/RECORD_SOUND", false);
		assertEquals(1, store.getNumRecords());
		assertArrayEquals("effects and music off", new byte[] { 0, 0 }, store.getRecord(1));
		store.closeRecordStore();
		assertEquals("music off in the settings record too", 0, Phone.saved()[1]);
		assertFalse("no music plays", Sprite.isBusy(0));
		// on again: the options' music (8) plays on channel 0; off: it stops
		phone.key(56);
		phone.key(53);
		phone.frames(10);
		assertTrue("sound on: the menu's music player plays", Sprite.isBusy(0));
		phone.key(56);
		phone.key(53);
		assertFalse("sound off: it stops", Sprite.isBusy(0));
		// Reset progress, the fourth entry, answered yes: its notice shows when the next level starts, typed in
		// white at the screen's lower quarter, right of the touch pad
		for (int n = 0; n < 4; n++)
			phone.key(56);
		phone.key(53);
		phone.frames(10);
		phone.key(56);
		phone.key(53);
		phone.frames(30);
		phone.key(4);
		assertTrue("the main menu", phone.until(6, 40));
		phone.frames(20);
		phone.key(56);
		phone.key(53);
		assertTrue("loading", phone.until(4, 40));
		assertTrue("gameplay after the briefing", phone.keyUntil(53, 15, 60));
		int notice = 0;
		for (int f = 0; f < 40; f++, phone.frames(1))
		{
			int white = 0;
			for (int y = 176; y < 198; y++)
				for (int x = 115; x < 260; x++)
					if ((phone.frame.getPixel(x, y) & 0xf0f0f0) == 0xf0f0f0)
						white++;
			notice = Math.max(notice, white);
		}
		assertTrue("the reset notice drawn: " + notice, notice > 100);
	}

	@Test
	public void aSoundWhoseFileCannotBeOpenedForWritingFailsWithAGameException() throws Exception
	{
		GameContext.setContext(RuntimeEnvironment.getApplication());
		InputStream data = new ByteArrayInputStream(new byte[] { 1, 2, 3 });
		// its temp file cannot be opened (a folder stands in its place)
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "SndDmp" + data.hashCode() + ".tmp").mkdir());
		try
		{
			SoundClip.create(data, "audio/midi");
			fail("created");
		}
		catch (GameException expected)
		{
		}
	}

	@Test
	public void aSoundLoopedThenPlayedOnceStopsLooping() throws Exception
	{
		Run.phone();
		GameContext.setContext(RuntimeEnvironment.getApplication());
		SoundClip clip = SoundClip.create(new ByteArrayInputStream(new byte[] { 1, 2, 3 }), "audio/midi");
		clip.setLoopCount(3);
		clip.setLoopCount(1);
		assertFalse("played once", clip.player.isLooping());
	}
}
