package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

import static org.junit.Assert.assertEquals;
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
	public void upAtALedgeJumpsThePlayerOntoItAndDownJumpsHimOffIt()
	{
		Phone phone = new Phone();
		phone.toMainMenu();
		phone.choose(0);
		for (int f = 0; f < 20 && GameScreen.currentScreen != 15; f++)
		{
			phone.frames(24);
			phone.key(53);
		}
		for (int f = 0; f < 10 && PlayTest.unit(30).attrs[1] > 0; f++)
		{
			phone.key(53);
			phone.frames(2);
		}
		for (int f = 0; f < 10 && GameScreen.hudSprite != null; f++)
		{
			phone.drag(160, 120);
			phone.frames(20);
		}
		phone.frames(10);
		Actor player = GameScreen.gameCore;
		int ground = player.posY;
		// level 1's ledge (tools/scr320.properties, columns 5..12): the pad walks the player below its first half,
		// its edge (tile kind 12) in the row above his
		walk(phone, player, 120);
		phone.key(50);
		assertEquals("up at the ledge jumps", 20, player.state);
		phone.frames(20);
		assertEquals("and lands", 1, player.state);
		int top = player.posY;
		assertTrue("on the ledge, above the street", top < ground - (40 << 8));
		// along its top to its second half, its edge (kind 13) below him (the climb may land him a step higher: down
		// walks him down to it first)
		walk(phone, player, 200);
		for (int n = 0; n < 5 && player.state != 21; n++)
			phone.key(56);
		assertEquals("down at the edge jumps", 21, player.state);
		phone.frames(20);
		assertEquals("and lands", 1, player.state);
		assertTrue("lower again", player.posY > top);
		// on a walkable row below its edge: taps on the pad's lower side walk him down to the street again
		for (int f = 0; f < 30 && player.posY < ground; f++)
		{
			phone.touch(60, 225);
			phone.frames(10);
		}
		assertTrue("the pad walks him again, down to the street", player.posY >= ground);
	}

	/** Taps on the pad's right side, a step each, until the player is at x. */
	private static void walk(Phone phone, Actor player, int x)
	{
		for (int f = 0; f < 40 && (player.posX >> 8) < x; f++)
		{
			phone.touch(100, 180);
			phone.frames(10);
		}
		phone.frames(10);
	}
}
