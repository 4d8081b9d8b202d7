package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * The application context, the resource prefix of this build and the offsets that centre the
 * design area on a larger display (the letterbox).
 */
public class GameContext {
	private static Context mContext = null;
	private static boolean letterboxed = false;

	public static int offsetX = 0;
	public static int offsetY = 0;

	public static String resourcePrefix = "";

	public static int designWidth = 800;
	public static int designHeight = 480;

	public static int screenWidth = -1;
	public static int screenHeight = -1;

	/**
	 * Centres the design area on the display: half the spare pixels on each axis become the
	 * offset. In rotation 1 or 3 (a portrait-first device held sideways) the design width is
	 * compared with the display height and the design height with the display width.
	 */
	public static void computeViewport(int width, int height) {
		designWidth = width;
		designHeight = height;
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int orientation = display.getOrientation();
		int w = 0;
		int h = 0;
		if (orientation == 0 || orientation == 2) {
			w = display.getWidth();
			h = display.getHeight();
			if (w > designWidth) {
				offsetX = (w - designWidth) >> 1;
				letterboxed = true;
			}
			if (h > designHeight) {
				offsetY = (h - designHeight) >> 1;
				letterboxed = true;
			}
		} else if (orientation == 1 || orientation == 3) {
			w = display.getWidth();
			h = display.getHeight();
			if (w > designHeight) {
				offsetX = (w - designHeight) >> 1;
				letterboxed = true;
			}
			if (h > designWidth) {
				offsetY = (h - designWidth) >> 1;
				letterboxed = true;
			}
		}

		screenWidth = w;
		screenHeight = h;
	}

	public static Context getContext() {
		return mContext;
	}

	public static void setContext(Context c) {
		mContext = c;
	}

	public static boolean isLetterboxed() {
		return letterboxed;
	}

	/**
	 * Maps, for example, "/4" under "/scr800" to the drawable "scr800/res_4"; without one, opens
	 * the asset "scr800/4", or returns null.
	 */
	public static final InputStream getResourceAsStream(String name) {
		name = resourcePrefix + name;
		InputStream is = null;
		if (name.startsWith("/")) {
			name = name.substring(1);
		}

		// The resource name is the lower-cased file name with everything from its first dot
		// removed.
		String rname = name.substring(name.lastIndexOf('/') + 1).toLowerCase();
		int dotIndex = rname.indexOf('.');
		rname = dotIndex != -1 ? rname.substring(0, dotIndex) : rname;
		rname = name.substring(0, name.lastIndexOf('/') + 1) + "res_" + rname;

		final int identifier = mContext.getResources().getIdentifier(rname, "drawable", mContext.getPackageName());
		if (identifier != 0) {
			is = mContext.getResources().openRawResource(identifier);
			if (is != null) {
				return is;
			}
		}
		AssetManager am = mContext.getAssets();
		try {
			is = am.open(name);
		} catch (IOException e) {
		}
		return is;
	}
}
