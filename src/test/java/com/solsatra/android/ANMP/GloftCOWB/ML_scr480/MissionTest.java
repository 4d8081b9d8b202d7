package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MissionTest
{
	@Test
	public void fireAtTheSignPostEndsTheLevelUnlocksAndSavesTheNextThenTheReportGoesOnToIt() throws Exception
	{
		// the language record as saveRecord writes it: French (index 1), read when a level loads its texts
		ScreenLayout.setContext(RuntimeEnvironment.getApplication());
		RecordStore store = RecordStore.open("/RECORD_LANG", true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeInt(1);
		store.addRecord(bytes.toByteArray(), 0, 4);
		store.close();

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
		assertEquals("the saved language", 1, GameScene.currentLanguage);
		for (int n = 0; n < 6 && GameScene.overlay != null; n++)
		{
			phone.key(53);
			phone.frames(10);
		}
		// the outlaw walks up and strikes, and a struck player reels: fire on until the shots fell it (the fight is
		// FightTest's; with the outlaw's random moves the player may not outlast it, so here it has the health to)
		GameScene.player.params[2] = 1000;
		// (taps ten frames apart, as FightTest's: on the game's clock closer ones do not shoot it)
		for (int i = 0; i < GameScene.actorCount; i++)
			for (int n = 0; n < 60 && GameScene.actors[i].kind == 30 && GameScene.actors[i].state != 20; n++)
			{
				phone.key(53);
				phone.frames(4);
			}
		// taps of the right key ten frames apart walk him a step each (closer ones dash), as the README's example
		// does, to the street's end, where the sign post (its yellow board, x 407..435 in the view stopped there)
		// shows while he stands in its box
		int[] column = new int[320];
		boolean sign = false;
		for (int n = 0; n < 80 && !sign; n++)
		{
			phone.key(54);
			phone.frames(4);
			phone.frame.getPixels(column, 0, 1, 420, 0, 1, 320);
			for (int y = 0; y < 320 && !sign; y++)
				sign = Color.red(column[y]) > 0xe0 && Color.green(column[y]) > 0xc0 && Color.blue(column[y]) < 0x60;
		}
		assertTrue("the sign post shows", sign);
		// fire there completes the level
		phone.key(53);
		assertTrue("mission complete", phone.until(19, 30));
		assertEquals("the next level", 1, GameScene.currentLevel);
		assertEquals("unlocked", 2, GameScene.highestLevel);
		assertEquals("and saved", 2, MathUtil.readShort(MathUtil.loadRecord("Ghost5"), 8));
		assertEquals("a game to continue, saved", 1, MathUtil.loadRecord("Ghost5")[3]);
		assertTrue("the report after the fade", phone.until(21, 100));
		assertEquals("it counts the bag of gold", 1, GameScene.levelStats[2]);
		assertTrue("and the seconds played", GameScene.levelStats[3] > 0);
		phone.frames(60);
		// its left soft key, OK, touched: down, then up two frames later
		long down = SystemClock.uptimeMillis();
		phone.activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 30, 306, 0));
		phone.frames(2);
		phone.activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 30, 306, 0));
		assertTrue("the left soft key, OK, goes on to the next level's loading", phone.until(4, 60));
		phone.frames(1);
		assertEquals("its briefing names level 2", GameScene.getText(82), GameScene.screenText);
		for (int f = 0; f < 500 && !GameScene.loadingDone; f++)
			phone.frames(1);
		phone.frames(5);
		phone.key(53);
		assertTrue("level 2", phone.until(15, 30));
		assertEquals("its score afresh", 0, GameScene.score);
		assertEquals("nothing felled", 0, GameScene.levelStats[0]);
		assertEquals("no gold", 0, GameScene.levelStats[2]);
	}
}
