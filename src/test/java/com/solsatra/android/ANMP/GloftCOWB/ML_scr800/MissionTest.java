package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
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
	public void theOutlawFallsToShotsThenFireAtTheSignPostCompletesTheLevelUnlocksAndSavesTheNextAndTheReportLoadsIt() throws Exception
	{
		// the language record as saveLanguage writes it: French (index 1), read when a level loads its texts
		GameContext.setContext(RuntimeEnvironment.getApplication());
		SaveData store = SaveData.open("/RECORD_LANG", true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeInt(1);
		store.save(bytes.toByteArray(), 0, 4);
		store.close();

		Phone phone = new Phone();
		assertTrue("title", phone.until(3, 200));
		phone.frames(10);
		phone.key(53);
		assertTrue("main menu", phone.until(6, 60));
		phone.frames(20);
		phone.key(56);
		phone.key(53);
		assertTrue("loading the level", phone.until(4, 60));
		for (int f = 0; f < 400 && !GameEngine.gameOver; f++)
			phone.frames(1);
		assertEquals("the saved language", 1, GameEngine.currentLanguage);
		phone.frames(5);
		phone.key(53);
		assertTrue("gameplay after the briefing", phone.until(15, 30));
		// with the outlaw's random moves the player may not outlast its blows (MissionFailedTest's), so here he has the
		// health to
		GameEngine.player.stats[2] = 1000;
		Actor outlaw = null;
		for (int i = 0; i < GameEngine.numEntities; i++)
			if (GameEngine.entities[i] != null && GameEngine.entities[i].type == 30)
				outlaw = GameEngine.entities[i];
		assertEquals("the outlaw", 150, outlaw.stats[1]);
		phone.frames(20);
		int gold = phone.frame.getPixel(460, 288);
		assertTrue("the bag of gold (0xf0c020) on the street", (gold >> 16 & 0xff) > 0xe0 && (gold & 0xff) < 0x40);
		for (int n = 0; n < 6 && GameEngine.activeDialog != null; n++)
		{
			phone.key(53);
			phone.frames(10);
		}
		// the outlaw walks up to the player, and each shot lowers its health until it is down (a shot needs a pause
		// between its blows)
		for (int n = 0; n < 60 && outlaw.stats[1] > 0; n++)
		{
			phone.key(53);
			phone.frames(4);
		}
		assertTrue("felled by the shots", outlaw.stats[1] <= 0);
		phone.frames(20);
		int score = GameEngine.levelFlags;
		assertTrue("its fall scores on the HUD", score > 0);
		// walk right to the sign post at the map's right end, where fire in its box ends the level
		long now = SystemClock.uptimeMillis();
		phone.activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, 54, 0));
		for (int f = 0; f < 400 && GameEngine.player.posX < (1500 << 8); f++)
			phone.frames(1);
		phone.activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, 54, 0));
		phone.frames(5);
		assertTrue("and the gold on the way", GameEngine.levelFlags > score);
		Actor sign = null;
		for (int i = 0; i < GameEngine.numEntities; i++)
			if (GameEngine.entities[i].type == 32)
				sign = GameEngine.entities[i];
		// its board (0xf0d040) 78..54 px above its foot
		int board = phone.frame.getPixel(sign.screenX, sign.screenY - 66);
		assertTrue("the sign post drawn", (board >> 16 & 0xff) > 0xe0 && (board & 0xff) < 0x60);
		phone.key(53);
		assertTrue("mission complete", phone.until(19, 20));
		assertEquals("the next level unlocked", 2, GameEngine.levelsUnlocked);
		assertEquals("and saved", 2, MathUtil.loadRecord("Ghost5")[8]);
		assertEquals("with a game to continue", 1, MathUtil.loadRecord("Ghost5")[3]);
		assertTrue("the report after the fade", phone.until(21, 100));
		// the report counts what play counted: the felled outlaw, the gold and the time played
		assertEquals("enemies", 1, GameEngine.results[0]);
		assertEquals("treasures", 1, GameEngine.results[2]);
		assertTrue("the time in seconds", GameEngine.results[3] > 0 && !"00:00".equals(GameEngine.ghostBonus));
		// the left soft key goes on to the next level's loading
		phone.key(-6);
		assertEquals(4, GameEngine.levelIndex);
		assertEquals(1, GameEngine.level);
		phone.frames(5);
		assertEquals("its briefing", GameEngine.getText(82), GameEngine.currentText);
		for (int f = 0; f < 400 && !GameEngine.gameOver; f++)
			phone.frames(1);
		phone.frames(5);
		phone.key(53);
		assertTrue("level 2's gameplay", phone.until(15, 30));
		// its report counts level 2 alone: no score, nothing felled, no gold yet
		assertEquals("level 2 counts afresh", 0, GameEngine.levelFlags + GameEngine.results[0] + GameEngine.results[2]);
	}
}
