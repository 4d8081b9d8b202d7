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
		int x = (player.posX >> 8) / 20, y = (player.posY >> 8) / 20, ground = player.posY;
		// level 1 has no ledge: lay one across the street as the map would hold it, its edge (tile kind 12) in
		// the row above the player and open ground (1) beyond it
		for (int c = x - 2; c <= x + 2; c++)
		{
			GameScreen.setTile(12, c, y - 1);
			for (int r = 0; r < y - 1; r++)
				GameScreen.setTile(1, c, r);
		}
		phone.key(50);
		assertEquals("up at the ledge jumps", 20, player.state);
		phone.frames(20);
		assertEquals("and lands", 1, player.state);
		int top = player.posY;
		assertTrue("on the ledge, above the street", top < ground - (40 << 8));
		// the edge below him (tile kind 13): down jumps him off it
		for (int c = x - 2; c <= x + 2; c++)
			GameScreen.setTile(13, c, (top >> 8) / 20 + 1);
		phone.key(56);
		assertEquals("down at the edge jumps", 21, player.state);
		phone.frames(20);
		assertEquals("and lands", 1, player.state);
		assertTrue("lower again", player.posY > top);
	}
}
