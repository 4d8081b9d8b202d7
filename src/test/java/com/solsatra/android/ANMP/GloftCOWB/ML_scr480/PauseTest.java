/*
 * Drives one run through the in-game pause menu. The back key opens it over level 1, then its
 * Options, Restart level, Main menu and Quit entries are chosen in turn, and their effects are
 * read from static GameScene fields and from pixels of the drawn frame. Each step waits on
 * GameScene.currentState through Phone.until, so states 11 (pause), 12 (options), 15 (level) and 6
 * (main menu) fix the order of calls. The quit step swaps in a SecurityManager that turns
 * System.exit into an exception, so the JVM stays up to report it.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import java.security.Permission;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PauseTest
{
	@Test
	@SuppressWarnings("removal")
	public void thePauseMenuDimsTheLevelItsOptionsSwitchSoundRestartStartsAfreshMainMenuAsksNoStaysYesLeavesPlayQuitEnds()
	{
		Phone phone = new Phone();
		assertTrue("title", phone.until(3, 400));
		phone.frames(10);
		phone.key(53);
		assertTrue("main menu", phone.until(6, 20));
		phone.frames(20);
		for (int n = 0; n < 3; n++)
			phone.key(56);
		phone.key(53);
		assertTrue("level select", phone.until(7, 60));
		phone.frames(60);
		phone.key(53);
		assertTrue("loading level 1", phone.until(4, 60));
		for (int f = 0; f < 500 && !GameScene.loadingDone; f++)
			phone.frames(1);
		phone.frames(5);
		phone.key(53);
		assertTrue("level 1", phone.until(15, 30));
		phone.frames(10);
		// A sky pixel is taken before any menu opens; after the restart the same pixel must match,
		// which shows the street is drawn as before.
		int sky = phone.frame.getPixel(250, 120);
		phone.key(4);
		assertTrue("the back key opens the pause menu", phone.until(11, 30));
		phone.frames(20);
		assertNotEquals("the level shows through its dimmed backdrop: sky and house differ",
				phone.frame.getPixel(250, 50), phone.frame.getPixel(60, 100));

		// Options, its third entry: Sound and Vibration with their marks; fire on Sound switches it
		for (int n = 0; n < 3; n++)
			phone.key(56);
		phone.key(53);
		assertTrue("Options", phone.until(12, 60));
		phone.frames(40);
		// The starting value is read rather than assumed, so the check holds whether sound starts
		// on or off.
		boolean sound = GameScene.soundOption;
		int[] row = soundRow(phone);
		phone.key(56);
		phone.key(53);
		assertEquals("Sound switched", !sound, GameScene.soundOption);
		assertFalse("and its mark with it", Arrays.equals(row, soundRow(phone)));
		phone.key(4);
		assertTrue("back to the pause menu", phone.until(11, 60));

		// Restart level, its second entry, asks; yes starts the level afresh, its actors made once
		phone.frames(20);
		phone.key(56);
		phone.key(56);
		phone.key(53);
		phone.frames(10);
		assertTrue("Restart asks", GameScene.dialogActive && GameScene.dialogId == 70);
		GameScene.cameraBounds[0] = 1; // an outlaw felled before the restart, as the report counts it
		phone.key(56);
		// yes, pressed for two frames: each frame's draw list (drawEffects draws the first countEA records) holds no
		// record the restart cleared
		phone.activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, 53, 0));
		// Runs at least two frames with the key held and releases it at the third. It stops once
		// the state is back to 15, or after 60 frames, and every frame checks that the draw list's
		// first countEA slots hold no null record.
		for (int f = 0; f < 60 && (f < 2 || GameScene.currentState != 15); f++)
		{
			if (f == 2)
				phone.activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, 53, 0));
			phone.frames(1);
			for (int i = 0; i < GameScene.countEA; i++)
				assertNotNull("frame " + f + ": a cleared record in the draw list", GameScene.effectPool[i]);
		}
		assertEquals("yes: the level again", 15, GameScene.currentState);
		phone.frames(10);
		// Counts the entries of the player's kind in the drawn list; a second copy would make this
		// 2.
		int players = 0;
		for (int i = 0; i < GameScene.countEA; i++)
			if (GameScene.effectPool[i].kind == GameScene.player.kind)
				players++;
		assertEquals("one player in the drawn list", 1, players);
		assertEquals("the street drawn again", sky, phone.frame.getPixel(250, 120));
		assertEquals("the report's counts start again", 0, GameScene.cameraBounds[0]);
		phone.key(4);
		assertTrue("the pause menu again", phone.until(11, 30));

		mainMenuQuestion(phone);
		// Two presses of 56 select no, while the later question takes one press for yes.
		phone.key(56);
		phone.key(56);
		phone.key(53);
		phone.frames(20);
		assertFalse("no closes the question", GameScene.dialogActive);
		assertEquals("and stays in the pause menu", 11, GameScene.currentState);

		mainMenuQuestion(phone);
		phone.key(56);
		phone.key(53);
		assertTrue("yes leaves the level for the main menu", phone.until(6, 200));

		// the main menu's first entry, Play, loads the level again
		phone.frames(20);
		phone.key(56);
		phone.key(53);
		assertTrue("Play loads the level", phone.until(4, 60));
		for (int f = 0; f < 500 && !GameScene.loadingDone; f++)
			phone.frames(1);
		phone.frames(5);
		phone.key(53);
		assertTrue("the level again", phone.until(15, 30));
		phone.frames(10);
		assertTrue("with its player", GameScene.player != null && GameScene.currentState == 15);

		// Quit, the pause menu's sixth entry, asks; yes ends the app
		phone.key(4);
		assertTrue("the pause menu", phone.until(11, 30));
		phone.frames(20);
		for (int n = 0; n < 6; n++)
			phone.key(56);
		phone.key(53);
		phone.frames(10);
		assertTrue("Quit asks", GameScene.dialogActive && GameScene.dialogId == 18);
		phone.key(56);
		// Until the finally block runs, System.exit raises QuitTest.Exit with its status instead
		// of ending the JVM. Every other permission check passes, which also lets the finally
		// block remove the manager.
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission permission)
			{
			}

			@Override
			public void checkExit(int status)
			{
				throw new QuitTest.Exit(status);
			}
		});
		QuitTest.Exit exit = null;
		try
		{
			phone.key(53);
			phone.frames(20);
		}
		catch (QuitTest.Exit e)
		{
			exit = e;
		}
		finally
		{
			System.setSecurityManager(null);
		}
		// Status 0 is the only outcome accepted; if no exception was raised, exit stays null and
		// the test fails here.
		assertTrue("yes: the app ends", exit != null && exit.status == 0);
	}

	/** The pixels of the in-game options' first row, Sound and its mark, at 140..340 x 142..158. */
	private static int[] soundRow(Phone phone)
	{
		int[] row = new int[200 * 16];
		// The stride equals the width, so the 16 rows of 200 pixels fill the 3200-int array end to
		// end.
		phone.frame.getPixels(row, 0, 200, 140, 142, 200, 16);
		return row;
	}

	/** Main menu, the pause menu's fifth entry, asks first. */
	private static void mainMenuQuestion(Phone phone)
	{
		phone.frames(20);
		for (int n = 0; n < 5; n++)
			phone.key(56);
		phone.key(53);
		phone.frames(10);
		assertTrue("Main menu asks", GameScene.dialogActive && GameScene.dialogId == 69);
	}
}
