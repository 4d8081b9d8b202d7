/*
 * Opens More games from the main menu, waits for state 23 and fires on the first entry. It then
 * checks that the activity started is a view intent whose link begins with the app's game link
 * template.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromoTest
{
	@Test
	public void moreGamesListsThePromoAndFireOnAnEntryAsksTheBrowserToOpenItsLink()
	{
		Phone phone = new Phone();
		assertTrue("title", phone.until(3, 400));
		phone.frames(10);
		phone.key(53);
		assertTrue("main menu", phone.until(6, 20));
		phone.frames(20);
		// More games, the sixth entry
		for (int n = 0; n < 6; n++)
			phone.key(56);
		phone.key(53);
		assertTrue("the promo", phone.until(23, 100));
		phone.frames(100);
		phone.key(53);
		phone.frames(20);
		// Robolectric records started activities instead of launching them, so the browser intent
		// is read back from the activity's shadow.
		Intent browser = shadowOf(phone.activity).getNextStartedActivity();
		assertNotNull("fire on its first entry starts an activity", browser);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// the entry's link is the app's game link template, URL_TEMPLATE_GAME, with the game's code in it
		String template = phone.activity.getString(phone.activity.getResources().getIdentifier("URL_TEMPLATE_GAME",
				"string", phone.activity.getPackageName()));
		// Only the template's text before its first XXXX is compared, so the check holds whatever
		// game code fills that place.
		assertTrue(browser.getDataString(), browser.getDataString().startsWith(template.substring(0, template.indexOf("XXXX"))));
	}
}
