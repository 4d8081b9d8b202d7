/*
 * Drives the 480 build from the title through level select into level 1 and finds the actor of
 * kind 30. It then presses fire until that actor's state is 20, noting whether it ever passed
 * through state 19. Once it is down, the test checks that its params[1] is 0, the score rose by
 * exactly 50, the player's params[2] is still positive, and 40 frames later flags2 has bit 0x8000
 * set.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FightTest
{
	@Test
	public void theOutlawWalksUpAndThePlayersShotsFellIt()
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
		// The load can take a varying number of frames, so this waits for loadingDone instead,
		// giving up after 500.
		for (int f = 0; f < 500 && !GameScene.loadingDone; f++)
			phone.frames(1);
		phone.frames(5);
		phone.key(53);
		assertTrue("level 1", phone.until(15, 30));
		Actor outlaw = null;
		// If several actors have kind 30, the last one in the array wins.
		for (int i = 0; i < GameScene.actorCount; i++)
			if (GameScene.actors[i].kind == 30)
				outlaw = GameScene.actors[i];
		assertNotNull("the level's outlaw", outlaw);
		int score = GameScene.score;
		// it walks up while the opening lines wait; fire closes them and shoots, and each shot that meets the
		// outlaw takes 50 of its 150
		boolean reeled = false;
		// Each press spans ten frames: down before frame 0, up before frame 2, so it is held for
		// two drawn frames as with Phone.key, and eight more let the shot act.
		for (int n = 0; n < 30 && outlaw.state != 20; n++)
		{
			long now = SystemClock.uptimeMillis();
			phone.activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, 53, 0));
			for (int f = 0; f < 10; f++)
			{
				if (f == 2)
					phone.activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, 53, 0));
				phone.frames(1);
				// The check runs every frame because a reel may be over before the press's tenth
				// frame.
				reeled |= outlaw.state == 19;
			}
		}
		assertTrue("a shot that meets it makes it reel", reeled);
		assertEquals("the shots fell it", 20, outlaw.state);
		assertEquals("its health is spent", 0, outlaw.params[1]);
		// The score was read before the first press, so the whole fight must add exactly 50.
		assertEquals("50 points for it", score + 50, GameScene.score);
		assertTrue("the player stands", GameScene.player.params[2] > 0);
		phone.frames(40);
		assertTrue("and it is gone from the level", (outlaw.flags2 & 0x8000) != 0);
	}
}
