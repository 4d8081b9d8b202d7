/*
 * Keeps the Android Context and the screen layout values in static fields that the rest of the
 * program shares. setDesignSize reads the default display's size and orientation. When the display
 * is larger than the design area, it records offsets that center the design area on it.
 * getResourceAsStream looks a name up first as a drawable resource and then as an asset.
 * setContext must run before setDesignSize or getResourceAsStream, because both dereference the
 * stored Context.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holds the Android application Context and the screen layout values.
 */
public class AppContext {
	/**
	 * The Android Application Context
	 */
	private static Context mContext = null;
	private static int orientation = -1;
	private static boolean offsetApplied = false;
	
	public static int offsetX = 0;
	public static int offsetY = 0;
	
	public static String resourcePrefix = "";
	
	public static int designWidth = 800;
	public static int designHeight = 480;

	public static int screenWidth = -1;
	public static int screenHeight = -1;
	
	public static void setDesignSize(int width, int height) {
		designWidth = width;
		designHeight = height;
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		orientation = display.getOrientation();
		int w = 0;
		int h = 0;
		// center the design area on the display
		if (orientation == 0 || orientation == 2) {
			w = display.getWidth();
			h = display.getHeight();
			if(w>designWidth) {
				// Example: a display 854 wide with a design width of 800 gives offsetX = (854 -
				// 800) >> 1 = 27. This method only assigns an offset when the display is larger,
				// and never sets one back to 0.
				offsetX = (w - designWidth)>>1;
				offsetApplied = true;
			}
			if(h>designHeight) {
				offsetY = (h - designHeight)>>1;
				offsetApplied = true;
			}
		} else if (orientation == 1 || orientation == 3) {
			w = display.getWidth();
			h = display.getHeight();
			if(w>designHeight) {
				offsetX = (w - designHeight)>>1;
				offsetApplied = true;
			}
			if(h>designWidth) {
				offsetY = (h - designWidth)>>1;
				offsetApplied = true;
			}
		}
		
		// For any orientation value other than 0 to 3, w and h stay 0, so the recorded screen size
		// becomes 0 by 0.
		screenWidth = w;
		screenHeight = h;
	}
	
	/**
	 * @return The Current Android Application context
	 */
	public static Context getContext() {
		return mContext;
	}

	public static final InputStream getResourceAsStream(String name) {
		name = resourcePrefix + name;
		InputStream is = null;
		if(name.startsWith("/")){
			name = name.substring(1);
		}
		
		// Example: "/img/Title.PNG" with an empty prefix becomes "img/Title.PNG". The base name
		// lowercased up to its first dot is "title", giving the resource name "img/res_title".
		String rname = name.substring(name.lastIndexOf('/')+1).toLowerCase();
		int dotIndex = rname.indexOf('.');
		rname = dotIndex != -1 ? rname.substring(0, dotIndex) : rname;
		rname = name.substring(0, name.lastIndexOf('/')+1) + "res_" + rname;
		
		final int identifier = mContext.getResources().getIdentifier(rname, "drawable", mContext.getPackageName()); 
		// getIdentifier returns 0 when no drawable has that name, and the lookup then falls
		// through to the assets under the unprefixed path.
		if(identifier != 0) {
			is = mContext.getResources().openRawResource(identifier);
			if (is != null) {
				return is;
			}
		}
		AssetManager am = mContext.getAssets();
		// A missing asset throws IOException, which is swallowed, so the caller gets null.
		try {
			is = am.open(name);
		} catch (IOException e) {
		}
		return is;
	}

	public static boolean isOffsetApplied() {
		return offsetApplied;
	}

	/**
	 * @param c
	 *            The Android Application Context
	 */
	public static void setContext(Context c) {
		mContext = c;
	}
}
