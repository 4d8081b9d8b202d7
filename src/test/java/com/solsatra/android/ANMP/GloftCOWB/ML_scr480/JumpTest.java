package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JumpTest
{
	@Test
	public void theOutlawsLeapLandsBesideThePlayerAndThePlayerJumpsOntoALedgeAndOffIt()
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
		// the outlaw walks up (state 7) and, 120 to 180 px from the player, winds up to leap (state 8: shouldCounter, 8
		// in 100 a frame, for the kind 3 its record gives); a walk-up that passes that range without the roll is tried
		// again from the level's start (the pause menu's Restart level, its second entry, and yes)
		Actor outlaw = outlaw();
		assertNotNull("the level's outlaw", outlaw);
		for (int n = 0; n < 12 && outlaw.state != 8; n++)
		{
			// with the outlaw's random moves the player may not outlast its fight (FightTest's), so here he has the health to
			GameScene.player.params[2] = 1000;
			for (int f = 0; f < 80 && outlaw.state != 8; f++)
				phone.frames(1);
			if (outlaw.state == 8)
				break;
			phone.key(4);
			assertTrue("the pause menu", phone.until(11, 30));
			phone.frames(20);
			phone.key(56);
			phone.key(56);
			phone.key(53);
			phone.frames(10);
			phone.key(56);
			phone.key(53);
			assertTrue("the level again", phone.until(15, 60));
			outlaw = outlaw();
		}
		assertEquals("the outlaw winds up to leap from its walk", 8, outlaw.state);
		int y = outlaw.posY >> 8;
		int top = y;
		for (int f = 0; f < 60 && outlaw.state != 9; f++)
			phone.frames(1);
		assertEquals("the wind-up ends in the wait before the leap", 9, outlaw.state);
		for (int f = 0; f < 60 && (outlaw.state == 9 || outlaw.state == 10); f++)
		{
			phone.frames(1);
			if (outlaw.state == 10)
				top = Math.min(top, outlaw.posY >> 8);
		}
		assertTrue("it rises over the street", top < y - 40);
		assertEquals("and lands 30 px beside the player", 30, (outlaw.posX - GameScene.player.posX) >> 8);
		// shots fell it (FightTest's fight), then the player's jump at level 1's ledge (tools/scr480.properties,
		// columns 4..9)
		for (int n = 0; n < 60 && outlaw.state != 20; n++)
			step(phone, 53);
		assertEquals("the outlaw felled", 20, outlaw.state);
		phone.frames(40);
		PlayerCharacter player = GameScene.player;
		int ground = player.posY;
		// the right key walks him below its first half, its edge (tile kind 12) in the row above his (a step a tap,
		// the taps 10 frames apart: two within 8 frames dash)
		for (int n = 0; n < 40 && (player.posX >> 8) < 165; n++)
			step(phone, 54);
		phone.key(50);
		assertEquals("up at the ledge jumps", 20, player.state);
		phone.frames(20);
		assertEquals("and lands", 1, player.state);
		int ledge = player.posY;
		assertTrue("on the ledge, above the street", ledge < ground - (60 << 8));
		// along its top, where the climb lands him, to its second half, its edge (kind 13) right below him
		for (int n = 0; n < 40 && (player.posX >> 8) < 255; n++)
			step(phone, 54);
		phone.key(56);
		assertEquals("down at the edge jumps", 21, player.state);
		phone.frames(20);
		assertEquals("and lands", 1, player.state);
		assertTrue("lower again", player.posY > ledge);
		// on a row he walks in, not on the edge: a tap of 6 moves him right
		int x = player.posX;
		step(phone, 54);
		assertTrue("and walks on", player.posX > x);
	}

	private static Actor outlaw()
	{
		Actor outlaw = null;
		for (int i = 0; i < GameScene.actorCount; i++)
			if (GameScene.actors[i].kind == 30)
				outlaw = GameScene.actors[i];
		return outlaw;
	}

	private static void step(Phone phone, int code)
	{
		phone.key(code);
		phone.frames(4);
	}
}
