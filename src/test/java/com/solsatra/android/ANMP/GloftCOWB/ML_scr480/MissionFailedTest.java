package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MissionFailedTest
{
	@Test
	public void theOutlawsBlowsFellAPlayerWhoDoesNotFightAndTheFailedScreenTriesAgainAndExitsToTheMainMenu()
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
		Actor outlaw = null;
		for (int i = 0; i < GameScene.actorCount; i++)
			if (GameScene.actors[i].kind == 30)
				outlaw = GameScene.actors[i];
		int health = GameScene.player.params[2];
		int outlawStart = outlaw.posX >> 8;
		phone.frames(2);
		int sky = phone.frame.getPixel(250, 120);
		// the outlaw walks up while the opening lines wait, stops at its blow's reach, 3 tiles (90 px) right of
		// the player, and each blow lowers the player's health
		phone.frames(60);
		assertEquals("it stops 90 px off", 90, (outlaw.posX - GameScene.player.posX) >> 8);
		assertTrue("its blows land", GameScene.player.params[2] < health);
		assertTrue("mission failed", phone.until(20, 600));
		assertEquals("the player fell", 0, GameScene.player.params[2]);
		phone.frames(60);
		// the back key (read on its release in state 20) tries again: the level as it began
		int tries = GameScene.levelStats[4];
		phone.key(4);
		assertTrue("try again", phone.until(15, 60));
		assertEquals("the report counts the try (its row 18)", tries + 1, GameScene.levelStats[4]);
		phone.frames(2);
		assertEquals("the player's health again", health, GameScene.player.params[2]);
		assertEquals("the street drawn again", sky, phone.frame.getPixel(250, 120));
		for (int i = 0; i < GameScene.actorCount; i++)
			if (GameScene.actors[i].kind == 30)
				assertEquals("the outlaw at its start", outlawStart, GameScene.actors[i].posX >> 8);
		assertTrue("and beaten again", phone.until(20, 600));
		phone.frames(60);
		// the right soft key, Exit
		phone.key(-7);
		assertTrue("the main menu", phone.until(6, 300));
		// the Exit soft key, touched, asks to quit: the question alone, not over the menu (its last button, More
		// games, at y 220..240, not drawn under it)
		phone.frames(40);
		int button = phone.frame.getPixel(160, 235);
		long down = SystemClock.uptimeMillis();
		phone.activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 450, 306, 0));
		phone.frames(2);
		phone.activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 450, 306, 0));
		phone.frames(20);
		assertEquals("the quit question", 18, GameScene.dialogId);
		assertNotEquals("the menu not drawn under it", button, phone.frame.getPixel(160, 235));
	}
}
