/*
 * Plays level 1 up to its quick-time event. After the outlaw is felled, holding right carries the
 * player into a trigger that sets state 80 and qteActive. Pressing the digit key the event asks
 * for ends it, plays animation 66 without any health loss and returns the player to state 1. Each
 * wait loops frame by frame on a GameScene field, with a frame cap.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QteTest
{
	@Test
	public void walkingIntoTheQuickTimeTriggerAsksForAKeyAndTheRightKeyPlaysTheBlow()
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
		// fire closes the opening lines and fells the outlaw (FightTest's fight)
		for (int n = 0; n < 60 && outlaw.state != 20; n++)
			phone.key(53);
		assertEquals("the outlaw felled", 20, outlaw.state);
		phone.frames(40);
		// right, held, runs the player into the trigger across the street at x 700: state 80 waits for one key,
		// shown by its sprite (animation 92 + the key's digit: 2, 4, 6 or 8)
		long now = SystemClock.uptimeMillis();
		// The key goes down without Phone.key's release, so the player keeps running until the
		// trigger, for at most 100 frames, and is let go only then.
		phone.activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, 54, 0));
		for (int f = 0; f < 100 && GameScene.player.state != 80; f++)
			phone.frames(1);
		phone.activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, 54, 0));
		assertEquals("the trigger stops the player for the quick-time event", 80, GameScene.player.state);
		assertTrue("the event runs", GameScene.qteActive);
		// qteKeys[0] is read as a single set bit whose trailing zero count is the digit, so a mask
		// of 64 gives digit 6 and expects animation 98.
		int digit = Integer.numberOfTrailingZeros(GameScene.qteKeys[0]);
		assertEquals("its sprite shows the key asked", 92 + digit, GameScene.qteSprites[0].getAnimation());
		phone.frames(10);
		int health = GameScene.player.params[2];
		now = SystemClock.uptimeMillis();
		// Key codes run from 48 for digit 0, so digit 6 sends 54, the same code the test holds for
		// right.
		phone.activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, 48 + digit, 0));
		// One frame, with the key still down, is enough for the event to end.
		phone.frames(1);
		assertFalse("the right key ends it", GameScene.qteActive);
		assertEquals("the blow is played", 66, GameScene.player.anim.getAnimation());
		assertEquals("and costs no health", health, GameScene.player.params[2]);
		phone.activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, 48 + digit, 0));
		for (int f = 0; f < 100 && GameScene.player.state == 80; f++)
			phone.frames(1);
		assertEquals("then the player stands again", 1, GameScene.player.state);
	}
}
