package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import java.util.Arrays;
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
	public void soundSavedOnPlaysTheTitlesMusicThenTheOptionsToggleStopsItAndSavesItOffThenOn()
	{
		// the Ghost5 record as saveData writes it: valid, sound on, difficulty 1, vibration on, level 1 of 1
		ScreenLayout.setContext(RuntimeEnvironment.getApplication());
		MathUtil.saveRecord("Ghost5", new byte[] { 1, 1, 1, 0, 1, 0, 0, 0, 1, 0 });

		Phone phone = new Phone();
		assertTrue("title", phone.until(3, 400));
		phone.frames(10);
		assertTrue("sound on, as saved: the title's music player plays", SoundManager.isChannelPlaying(0));
		phone.key(53);
		assertTrue("main menu", phone.until(6, 20));
		phone.frames(20);
		assertTrue("sound on, as saved", GameScene.soundOption);
		assertTrue("vibration on, as saved", GameScene.vibrationEnabled);
		// Options, the fourth entry: play, new game, level select, options, help, more games
		for (int n = 0; n < 4; n++)
			phone.key(56);
		phone.key(53);
		assertTrue("options", phone.until(8, 40));
		phone.frames(40);
		int[] on = soundRow(phone);
		phone.key(56);
		phone.key(53);
		assertFalse("its first entry switches sound off", GameScene.soundOption);
		assertEquals("and saves it", 0, MathUtil.loadRecord("Ghost5")[1]);
		assertFalse("its row's mark turns from On to Off", Arrays.equals(on, soundRow(phone)));
		phone.key(4);
		assertTrue("back to the main menu", phone.until(6, 60));
		phone.frames(5);
		assertFalse("sound off: the main menu's music does not play", SoundManager.isChannelPlaying(0));
		for (int n = 0; n < 4; n++)
			phone.key(56);
		phone.key(53);
		assertTrue("options", phone.until(8, 40));
		phone.frames(40);
		int[] off = soundRow(phone);
		phone.key(56);
		phone.key(53);
		assertTrue("its first entry switches sound on", GameScene.soundOption);
		assertEquals("and saves it", 1, MathUtil.loadRecord("Ghost5")[1]);
		assertFalse("its row's mark turns from Off to On", Arrays.equals(off, soundRow(phone)));
		// About, its fifth entry, shows the version, the app's MIDlet_Version
		for (int n = 0; n < 5; n++)
			phone.key(56);
		phone.key(53);
		assertTrue("About", phone.until(16, 60));
		phone.frames(10);
		assertTrue("the version", GameScene.currentText.contains("1.1.2"));
		phone.key(4);
		assertTrue("back to the options", phone.until(8, 60));
		phone.frames(20);
		// Reset progress, its fourth entry, asks; yes leaves its notice for the level's draw
		for (int n = 0; n < 4; n++)
			phone.key(56);
		phone.key(53);
		phone.frames(10);
		assertTrue("Reset progress asks", GameScene.dialogActive && GameScene.dialogId == 59);
		phone.key(56);
		phone.key(53);
		phone.frames(20);
		phone.key(4);
		assertTrue("back to the main menu", phone.until(6, 60));
		phone.frames(5);
		assertTrue("sound on: the main menu's music plays", SoundManager.isChannelPlaying(0));
		// Play, its first entry: level 1 shows the notice, typed out in white from (20, 240)
		phone.frames(20);
		phone.key(56);
		phone.key(53);
		assertTrue("loading level 1", phone.until(4, 60));
		for (int f = 0; f < 500 && !GameScene.loadingDone; f++)
			phone.frames(1);
		phone.frames(5);
		phone.key(53);
		assertTrue("level 1", phone.until(15, 30));
		boolean notice = false;
		int[] band = new int[280 * 16];
		for (int f = 0; f < 40 && !notice; f++)
		{
			phone.frames(1);
			phone.frame.getPixels(band, 0, 280, 20, 240, 280, 16);
			for (int c : band)
				notice |= Color.red(c) > 0xe0 && Color.green(c) > 0xe0 && Color.blue(c) > 0xe0;
		}
		assertTrue("the reset's notice drawn over the street", notice);
	}

	/** The pixels of the options' first row, Sound and its mark, at 140..340 x 92..108. */
	private static int[] soundRow(Phone phone)
	{
		int[] row = new int[200 * 16];
		phone.frame.getPixels(row, 0, 200, 140, 92, 200, 16);
		return row;
	}
}
